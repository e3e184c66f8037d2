/*
 * Gathers shared int constants and Persian placeholder texts that other classes read as fixed
 * values. As interface fields they are implicitly public, static and final, and the placeholder
 * strings grow from a short phrase to a multi-sentence block.
 */
package com.velnovo.bazili.lib;

public interface ViewInterface {

    /**
     * Each name is bound to one fixed int. Two names sharing a number could not be told apart
     * wherever they are compared, so a new entry needs a value not already used in this list.
     */
    int BACK = 65991666;
    int LINE = 987779941;
    int LAYOUT = 51484514;
    int TABS = 5146514;
    int LABEL = 514514;
    int TIME = 1666600;
    int HEADER = 99666201;
    int FUNCTION = 99666203;
    int DISCOUNT = 659916;
    int BIRTH = 18867700;
    int ADDRESS = 654869;
    int FOOTER = 99666202;
    int DETAIL = 99666204;
    int SPACE = 9777947;
    int FAVORITE = 651116;
    int PRICE = 651114;
    int ICON = 200000882;
    int CLICK = 2000882;
    int ICON_ = 200000112;
    int ICON__ = 200000332;
    int FUNCTION_6 = 146850;
    int FUNCTION_5 = 146849;
    int FUNCTION_4 = 146848;
    int FUNCTION_3 = 146847;
    int FUNCTION_2 = 146846;
    int FUNCTION_1 = 146845;
    int LANGUAGE = 167700;
    int TEXT = 408636;
    int STATUS = 45334353;
    int NAVIGATION = 45334355;
    int AVATAR = 65408636;
    int TITLE = 65403686;
    int IMAGE = 65402636;
    int CARD = 65402633;
    int SEX = 1677700;
    int NAME = 96319941;
    int ID = 96679941;
    int COUNTER = 2651699;
    int BIO = 667771544;
    int SEARCH = 6481888;
    int DATE = 6583341;
    int VERIFY = 12458900;
    int CHECK_BOX = 65413633;
    int VIEW = 65841;
    int FRAME = 663251544;
    int EDIT = 65991699;
    int EMAIL = 9777941;
    int PASSWORD = 9777942;
    int FIRST_NAME = 9777943;
    int LAST_NAME = 9777944;
    int PHONE = 9777945;
    int PROGRESS = 9777948;
    int DESCRIPTION = 65198333;
    int CODE = 9777946;
    int DELETE = 65133116;
    int LOGO = 9877741;

    /**
     * LOREM is the shortest placeholder, a two-word phrase, while LOREM_MINI holds one complete
     * Persian sentence.
     */
    String LOREM = "لورم ایپسوم";
    String LOREM_MINI = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است.";
    /**
     * LOREM_MEDIUM appends one more sentence to LOREM_MINI, so editing LOREM_MINI changes both
     * strings.
     */
    String LOREM_MEDIUM = LOREM_MINI + " چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد.";
    /**
     * LOREM_FULL starts from LOREM plus literal text rather than from LOREM_MINI, so it repeats
     * the MINI and MEDIUM sentences as its own copies and adds two further ones. Edits to
     * LOREM_MINI therefore do not reach it.
     */
    String LOREM_FULL = LOREM + " متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است." +
            " چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد." +
            " کتابهای زیادی در شصت و سه درصد گذشته، حال و آینده شناخت فراوان جامعه و متخصصان را می طلبد تا با نرم افزارها شناخت بیشتری را برای طراحان رایانه ای علی الخصوص طراحان خلاقی و فرهنگ پیشرو در زبان فارسی ایجاد کرد." +
            " در این صورت می توان امید داشت که تمام و دشواری موجود در ارائه راهکارها و شرایط سخت تایپ به پایان رسد وزمان مورد نیاز شامل حروفچینی دستاوردهای اصلی و جوابگوی سوالات پیوسته اهل دنیای موجود طراحی اساسا مورد استفاده قرار گیرد.";


}
