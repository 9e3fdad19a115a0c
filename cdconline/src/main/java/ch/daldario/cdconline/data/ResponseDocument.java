package ch.daldario.cdconline.data;

/**
 * A response document waiting on the server for the client to download.
 */
public class ResponseDocument {
  private String fileName;
  /**
   * The getter returns the same array that was set, not a copy.
   */
  private byte[] content;

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }
}
