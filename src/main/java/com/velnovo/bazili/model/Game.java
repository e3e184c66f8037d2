/*
 * Models one game record and its language variants. getTranslate picks the Fa translation and
 * copies this record's id, type, size, raw icon, collections and genres onto it. It also gathers
 * screenshots from all translations and takes play, view, rate and right-type values from the
 * first tenant product. Genre lookups likewise pick Fa entries and stamp them with the parent
 * genre's id. Other getters turn stored values into display forms: a full icon path, tag-free
 * text, file-size text with a smaller unit, and a star icon resource.
 */
package com.velnovo.bazili.model;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.Api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Game {

    private static final String TYPE_FREE = "Free";
    private static final String TYPE_SUBSCRIPTION = "Subscription";

    private int id;
    private String name;
    private String filePath;
    private String packageName;
    private String icon;
    private Game result;
    private long size;
    private String type;
    private String description;
    private String language;
    private String[] screenShots;
    private Game[] tenantProducts;
    private int plays;
    private int rates;
    private String rightType;
    private Collection[] collections;

    private int view;

    private Category[] genres;
    private Game[] translates;
    private Game[] items;

    public String getRightType() {
        return this.rightType;
    }

    public void setRightType(String rightType) {
        this.rightType = rightType;
    }

    public int getRates() {
        return rates;
    }

    public void setRates(int rates) {
        this.rates = rates;
    }

    public Game[] getTenantProducts() {
        return tenantProducts;
    }

    public void setTenantProducts(Game[] tenantProducts) {
        this.tenantProducts = tenantProducts;
    }

    public Collection[] getCollections() {
        return collections;
    }

    public void setCollections(Collection[] collections) {
        this.collections = collections;
    }

    /**
     * Collects, from every genre, each nested item whose language is exactly Fa, case-sensitive
     * here unlike getTranslate. It sets each item's id to its parent genre's id and returns the
     * items in order, changed in place. Returns an empty array, never null, when nothing matches.
     */
    public Category[] getGenres() {
        ArrayList<Category> data = new ArrayList<>();
        if (this.genres != null) {
            for (Category genre : this.genres) {
                if (genre != null && genre.getItems() != null) {
                    for (Category category : genre.getItems()) {
                        if (category != null && category.getLanguage() != null && category.getLanguage().equals("Fa")) {
                            category.setId(genre.getId());
                            data.add(category);
                        }
                    }
                }
            }
        }
        return data.toArray(new Category[data.size()]);
    }

    public void setGenres(Category[] genres) {
        this.genres = genres;
    }

    public Game getResult() {
        return result;
    }

    public void setResult(Game result) {
        this.result = result;
    }

    public Game[] getItems() {
        return items;
    }

    public void setItems(Game[] items) {
        this.items = items;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Prefixes the stored path with Api.IMAGE_ROUTE on each call. The field itself stays
     * unprefixed, so getTranslate copies the field rather than this getter's result.
     */
    public String getIcon() {
        return this.icon != null ? Api.IMAGE_ROUTE + this.icon : null;
    }

    public int getPlays() {
        return this.plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public int getView() {
        return this.view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Game[] getTranslates() {
        return translates;
    }

    public void setTranslates(Game[] translates) {
        this.translates = translates;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String[] getScreenShots() {
        return screenShots;
    }

    public void setScreenShots(String[] screenShots) {
        this.screenShots = screenShots;
    }

    /**
     * Example: <p>Hi</p> gives Hi followed by one newline. The first > arrives with an empty
     * buffer and adds nothing, and the closing tag's > adds one newline. Tags back to back never
     * add a second newline. Text after an unclosed < is dropped to the end.
     */
    public String getDescription() {
        if (description != null) {
            StringBuilder buffer = new StringBuilder();

            boolean start = false;

            // strips markup tags, putting a line break where a tag closes
            for (char ch : description.toCharArray()) {
                if (ch == '<') {
                    start = true;
                } else if (ch == '>') {
                    start = false;
                    if (!buffer.toString().endsWith("\n") && buffer.toString().length() > 0) {
                        buffer.append("\n");
                    }
                } else {
                    if (!start) {
                        buffer.append(ch);
                    }
                }
            }

            return buffer.toString();
        }
        return null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryName() {
        Category category = getCategory();
        if (category != null) {
            return category.getName();
        }
        return "-";
    }

    public boolean isAndroid() {
        return this.type != null && this.type.equalsIgnoreCase("AndroidGame");
    }

    /**
     * Only games whose type is AndroidGame, in any case, get a link, formed by appending the token
     * to Api.FILE_ROUTE. Others get an empty string.
     */
    public String getLink(String token) {
        return isAndroid() ? Api.FILE_ROUTE + token : "";
    }

    /**
     * Uses decimal steps of 1000 with integer division, so 2,500,000 bytes shows as 2 with the
     * megabyte unit word. Sizes of a billion or more get a plus sign in front. The text from the
     * first space onward is drawn at 10dp through AbsoluteSizeSpan. Zero or negative sizes give a
     * dash.
     */
    public CharSequence getFileSizeName() {
        if (this.size > 0) {
            String data =
                    this.size >= 1000000000 ?
                            ("+ " + (this.size / 1000000000) + " گیگابایت") :
                            (this.size >= 1000000 ?
                                    ((this.size / 1000000) + " مگابایت") :
                                    (this.size >= 1000 ?
                                            ((this.size / 1000) + " کیلوبایت")
                                            :
                                            (this.size + " بایت")
                                    )
                            );
            SpannableString spanText = new SpannableString(data);
            spanText.setSpan(new AbsoluteSizeSpan(10, true), data.indexOf(" "), data.length(), 0);
            return spanText;
        } else {
            return "-";
        }
    }

    /**
     * Uses the same match as getGenres but stops at the first hit, stamping it with its genre's
     * id. With no match it returns a new empty Category, so callers never get null.
     */
    public Category getCategory() {
        if (this.genres != null) {

            for (Category genre : this.genres) {
                if (genre != null && genre.getItems() != null) {
                    for (Category category : genre.getItems()) {
                        if (category != null && category.getLanguage() != null && category.getLanguage().equals("Fa")) {
                            category.setId(genre.getId());
                            return category;
                        }
                    }
                }
            }
        }
        return new Category();
    }

    /**
     * The loop does not stop at a match, so when several translations are Fa the last one wins.
     * Screenshots are pooled from every non-null translation, Fa or not, through a HashSet, which
     * drops duplicates but leaves the order unspecified. The chosen object is changed in place and
     * returned. Returns null when translates is null or holds no Fa entry.
     */
    public Game getTranslate() {
        Set<String> banners = new HashSet<>();
        Game game = null;
        if (translates != null) {
            for (Game translate : translates) {
                if (translate != null) {
                    if (translate.getLanguage() != null) {
                        if (translate.getLanguage().equalsIgnoreCase("Fa")){
                            game = translate;
                            game.setId(this.id);
                            game.setType(this.type);
                            game.setSize(this.size);
                            game.setIcon(this.icon);
                            game.setType(this.type);
                            game.setCollections(this.collections);
                            game.setGenres(this.genres);
                        }

                    }
                    if (translate.getScreenShots() != null) {
                        for (String banner : translate.getScreenShots()) {
                            if (banner != null) {
                                banners.add(banner);
                            }
                        }
                    }
                }
            }

            if (game != null) {
                List<String> stringList = new ArrayList<>(banners);

                game.setScreenShots(stringList.toArray(new String[stringList.size()]));

                if (tenantProducts != null) {
                    // Stats come from the first non-null tenant product only; the break skips the
                    // rest.
                    for (Game tp : tenantProducts) {
                        if (tp != null) {
                            game.setPlays(tp.plays);
                            game.setView(tp.view);
                            game.setRates(tp.rates);
                            game.setRightType(tp.rightType);
                            break;
                        }
                    }
                }
            }
        }

        return game;
    }

    /**
     * Returns the first non-null screenshot, or null. After getTranslate, the order of screenshots
     * comes from a HashSet.
     */
    public String getBanner() {
        if (screenShots != null) {
            for (String screenShot : screenShots) {
                if (screenShot != null) {
                    return screenShot;
                }
            }
        }
        return null;
    }

    /**
     * rates is an int compared against half-step bounds. For example, -1 maps to a transparent
     * colour, 0 to the empty star, 3 to star_3 because 3 < 3.25, and 5 or more to star_5.
     */
    public int getRateResource() {

        return this.rates == -1 ?
                R.color.transparent : (this.rates == 0 ?
                R.mipmap.star_0 : (this.rates < 0.75f ?
                R.mipmap.star_0_5 : (this.rates < 1.25f ?
                R.mipmap.star_1 : (this.rates < 1.75f ?
                R.mipmap.star_1_5 : (this.rates < 2.25f ?
                R.mipmap.star_2 : (this.rates < 2.75f ?
                R.mipmap.star_2_5 : (this.rates < 3.25f ?
                R.mipmap.star_3 : (this.rates < 3.75f ?
                R.mipmap.star_3_5 : (this.rates < 4.25 ?
                R.mipmap.star_4 : (this.rates < 4.75f ?
                R.mipmap.star_4_5 : R.mipmap.star_5)
        )))))))));

    }

    /**
     * True only when rightType equals the Free constant, ignoring case; getTranslate fills
     * rightType from the first tenant product.
     */
    public boolean isFree() {
        return this.rightType != null && this.rightType.equalsIgnoreCase(TYPE_FREE);
    }
}
