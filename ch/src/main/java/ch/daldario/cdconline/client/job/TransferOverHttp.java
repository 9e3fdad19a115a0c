/*
 * Request body posted by TransferEngineClient.send: the Base64-encoded XML, its file name, a
 * collector name and a flag marking a test transfer, serialised through the template's Jackson
 * object mapper.
 */
package ch.daldario.cdconline.client.job;

public class TransferOverHttp {
    protected String collector;

    /**
     * Defaults to false when never set.
     */
    protected boolean flagTest;

    protected String base64Xml;

    protected String fileName;

    public String getCollector() {
        return collector;
    }

    public void setCollector(String collector) {
        this.collector = collector;
    }

    public boolean isFlagTest() {
        return flagTest;
    }

    public void setFlagTest(boolean flagTest) {
        this.flagTest = flagTest;
    }

    public String getBase64Xml() {
        return base64Xml;
    }

    public void setBase64Xml(String base64Xml) {
        this.base64Xml = base64Xml;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
