package ch.qualario.swt.utils;

/**
 * The operating systems told apart by the components.
 */
public enum OS {
	/**
	 * OTHER is returned for any os.name that matches none of the others.
	 */
	MAC, WINDOWS, LINUX, OTHER
}
