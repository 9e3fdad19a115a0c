package ch.qualario.io.utils;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/**
 * Moves files only when no other process holds them, so a file still being written is left for a
 * later run.
 */
public class LockStrategy {

	/**
	 * Moves a file after taking an exclusive lock on it.
	 * 
	 * @return false when the file is held by someone else, or when the target exists and overwrite
	 *         is false
	 */
	public static boolean renameFile(String from, String to, boolean overwrite) throws IOException {
		File source = new File(from);
		File target = new File(to);
		// Checked before any lock is taken, so an existing target with overwrite false returns
		// without opening the source.
		if (target.exists() && !overwrite) {
			return false;
		}
		// Opening for WRITE throws an IOException to the caller when the source is missing or
		// cannot be written.
		try (FileChannel channel = FileChannel.open(source.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
			FileLock lock = channel.tryLock();
			if (lock == null) {
				return false;
			}
			// The lock is only a probe. It and the channel are closed before the move, so the file
			// is known to be free only at this moment.
			lock.release();
		} catch (OverlappingFileLockException e) {
			// Thrown when this JVM already holds a lock on the file.
			return false;
		}
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}
}
