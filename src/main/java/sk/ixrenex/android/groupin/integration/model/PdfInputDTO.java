package sk.ixrenex.android.groupin.integration.model;

/**
 * A PDF of a new post: its aws:// URL and name.
 */
public class PdfInputDTO {

    private String url;
    private String name;

    public PdfInputDTO() {
    }

    public PdfInputDTO(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
