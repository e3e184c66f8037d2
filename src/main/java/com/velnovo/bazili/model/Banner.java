package com.velnovo.bazili.model;

/**
 * A slider banner as received, and also the envelope around it: result and items reuse this
 * type, and each item carries its content in translate.
 */
public class Banner {

    private int id;
    private String image;
    private String targetUrl;
    private Banner translate;
    private Banner result;
    private Banner[] items;
    /**
     * The game the target URL points to, filled by the slider once loaded; not serialized.
     */
    private transient Game game;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * image holds a relative path; the link adds the same base the slider shows it with.
     */
    public String getLink() {
        return "http://cdn.example/" + image;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public Banner getTranslate() {
        return translate;
    }

    public Banner getResult() {
        return result;
    }

    public Banner[] getItems() {
        return items;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }
}
