/*
 * Holds one category record plus related records of the same type: translations, nested items and
 * a result. Display helpers turn the numeric id into a colour and an icon resource. getTranslate
 * picks the translation marked Fa and gives it this record's id and product count. Colour and the
 * game list are transient, so Java serialization and serializers that honour the modifier skip
 * them.
 */
package com.velnovo.bazili.model;

import android.graphics.Color;

import com.velnovo.bazili.R;

import java.util.ArrayList;

public class Category {

    private int id;
    private String name;
    private String description;
    private String language;
    private String banner;
    /**
     * Language variants of this record, searched by getTranslate.
     */
    private Category[] translates;
    private int productsCount;
    /**
     * Nested record of the same type; only its accessors touch it here.
     */
    private Category result;
    private Category[] items;
    /**
     * Zero means not computed yet; getColor fills it lazily.
     */
    private transient int color;
    /**
     * Set by callers through setGameItems; the class itself never fills it.
     */
    private transient ArrayList<Game> gameItems;

    /**
     * A non-zero value set here is returned by getColor as is, overriding the id table. Setting 0
     * makes the next getColor compute the colour again.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getProductsCount() {
        return productsCount;
    }

    public void setProductsCount(int productsCount) {
        this.productsCount = productsCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public Category[] getTranslates() {
        return translates;
    }

    public void setTranslates(Category[] translates) {
        this.translates = translates;
    }

    public Category getResult() {
        return result;
    }

    public void setResult(Category result) {
        this.result = result;
    }

    public Category[] getItems() {
        return items;
    }

    public void setItems(Category[] items) {
        this.items = items;
    }

    /**
     * Computes once and caches. With a positive id the colour comes from the switch and is stored,
     * so a later change to id does not change the result. With an id of 0 or below nothing is
     * stored and 0 is returned. For example, id 8, like any id above 12, takes the default branch.
     */
    public int getColor() {
        // A stored non-zero value is returned without looking at id; opaque colours are negative.
        if (this.color != 0) {
            return color;
        }
        if (this.id > 0)
            switch (this.id) {
                case 1:
                    this.color = Color.parseColor("#DA523A");
                    break;
                case 2:
                    this.color = Color.parseColor("#FFC61B");
                    break;
                case 3:
                    this.color = Color.parseColor("#31BAFD");
                    break;
                case 4:
                    this.color = Color.parseColor("#324A5E");
                    break;
                case 5:
                    this.color = Color.parseColor("#8F2379");
                    break;
                case 6:
                    this.color = Color.parseColor("#FFD15D");
                    break;
                case 7:
                    this.color = Color.parseColor("#FFE670");
                    break;
                case 9:
                    this.color = Color.parseColor("#00A752");
                    break;
                case 10:
                    this.color = Color.parseColor("#273B7A");
                    break;
                case 11:
                    this.color = Color.parseColor("#F59B2E");
                    break;
                case 12:
                    this.color = Color.parseColor("#1FDBE2");
                    break;
                default:
                    this.color = Color.parseColor("#FFBC00");
                    break;
            }
        return this.color;
    }

    /**
     * Uses the same id table as getColor, but returns icons. Id 8, ids above 12 and ids of 0 or
     * below all get cat_words. The checks run in the order 1, 3, 2, 4, but the ids are distinct,
     * so the order does not change the result.
     */
    public int getResource() {
        return this.id > 0 ?
                (this.id == 1 ?
                        R.mipmap.cat_education :
                        (this.id == 3 ?
                                R.mipmap.cat_action :
                                (this.id == 2 ?
                                        R.mipmap.cat_strategy :
                                        (this.id == 4 ?
                                                R.mipmap.cat_score :
                                                (this.id == 5 ?
                                                        R.mipmap.cat_fun :
                                                        (this.id == 6 ?
                                                                R.mipmap.cat_rival :
                                                                (this.id == 7 ?
                                                                        R.mipmap.cat_simulation :
                                                                        (this.id == 9 ?
                                                                                R.mipmap.cat_journey :
                                                                                (this.id == 10 ?
                                                                                        R.mipmap.cat_puzzle :
                                                                                        (this.id == 11 ?
                                                                                                R.mipmap.cat_sport :
                                                                                                (this.id == 12 ?
                                                                                                        R.mipmap.cat_kids
                                                                                                        :
                                                                                                        R.mipmap.cat_words
                                                                                                )

                                                                                        )

                                                                                )

                                                                        )

                                                                )

                                                        )

                                                )

                                        )

                                )

                        )

                ) : R.mipmap.cat_words;
    }

    /**
     * Returns the first translation whose language is Fa in any letter case, after writing this
     * record's id and product count into it. The caller gets that translation object itself,
     * changed in place. Ids above 12 always give null, as do a null translation array and the
     * absence of any Fa entry; ids of 0 or below are still searched.
     */
    public Category getTranslate() {
        if (translates != null && this.id <= 12) {
            for (Category category : translates) {
                if (category.getLanguage() != null) {
                    if (category.getLanguage().equalsIgnoreCase("Fa")) {
                        category.setId(this.id);
                        category.setProductsCount(this.productsCount);
                        return category;
                    }
                }
            }
        }
        return null;
    }

    public void setGameItems(ArrayList<Game> gameItems) {
        this.gameItems = gameItems;
    }

    public ArrayList<Game> getGameItems() {
        return gameItems;
    }


}
