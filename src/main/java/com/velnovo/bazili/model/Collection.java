package com.velnovo.bazili.model;

/**
 * A collection as received, and also the envelope around it: result, items and translates reuse
 * this type.
 */
public class Collection {

    private int id;
    private String name;
    private String description;
    private String language;
    private String banner;
    private Collection[] translates;
    private Collection result;
    private Collection[] items;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBanner() {
        return banner;
    }

    public Collection[] getTranslates() {
        return translates;
    }

    public Collection getResult() {
        return result;
    }

    public Collection[] getItems() {
        return items;
    }

    /**
     * Returns the first translation whose language is Fa in any case, after writing this
     * collection's id into it, so the games of the collection can be asked for by that id.
     * Returns null when translates is null or nothing matches.
     */
    public Collection getTranslate() {
        if (translates != null) {
            for (Collection collection : translates) {
                if (collection != null && collection.language != null && collection.language.equalsIgnoreCase("Fa")) {
                    collection.id = this.id;
                    return collection;
                }
            }
        }
        return null;
    }
}
