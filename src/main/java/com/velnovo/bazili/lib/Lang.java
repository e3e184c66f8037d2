/*
 * Holds fixed user-interface strings, each constant pairing an English text with a Persian one.
 * toString chooses between them at call time from the application-wide language setting, so a
 * constant's displayed text follows a language change without the constant being rebuilt.
 */
package com.velnovo.bazili.lib;

public enum  Lang {

    DIALOG_DISCARD("Discard", "بازگشت"),
    DIALOG_OK("OK", "خُب"),
    DIALOG_SET("SET", "تایید"),
    DIALOG_CONTINUE("CONTINUE", "ادامه"),
    DIALOG_RETRY("RETRY", "تلاش مجدد"),
    DIALOG_REMOVE("EXCLUDE", "حذف"),
    EXIT("Are you sure to exit the application?", "آیا از برنامه خارج میشوید؟"),
    EXIT_ACCEPT("yes, Exit", "بله، خارج میشوم"),
    SETTING("Settings", "تنظیمات"),
    RE_CHECK("re-check", "تلاش مجدد"),
    CAMERA_ACCESS("Camera could not be accessed.", "اجازه دسترسی به دوربین صادر نشد"),
    CAMERA_GALLERY("Gallery", "گالری"),
    CAMERA_LENS("Camera", "دوربین"),
    SELECT_IMAGE("Pick your desired image", "عکس مورد نظر را انتخاب کنید"),
    SELECT_VIDEO("Pick your desired Video", "ویدیو مورد نظر را انتخاب کنید"),

    DIALOG_REFUSE("Not Now", "صرف نظر"),
    DIALOG_EXIT("EXIT", "خروج"),
    DIALOG_PROCEED_UPDATE("Update", "بروزرسانی"),
    DIALOG_UPDATE("There is a new version available, please consider update", "نسخه جدیدی از برنامه در دسترس است، برای بروزرسانی اقدام کنید."),
    PROMPT_CONNECTING("Connecting, please wait...", "در حال برقراری ارتباط، لطفا منتظر بمانید."),
    PROMPT_ERROR("Unfortunately some error occurred, please try again in a moment", "اشکال در برقراری ارتباط، مجددا تلاش کنید."),
    PROMPT_INTERNET("Internet connection is missing", "ارتباط شما برقرار نیست، پس از برقراری ارتباط مجددا تلاش کنید."),

    /**
     * The lone semicolon closes the constant list; a new entry goes above it and needs both an
     * English and a Persian argument, in that order.
     */
    ;

    private String en;
    private String fa;

    /**
     * The first argument is always the English text and the second the Persian one, matching how
     * toString reads them.
     */
    Lang(String en, String fa){
        this.en = en;
        this.fa = fa;
    }

    @Override
    public String toString() {
        // Only the EN setting yields English; any other language value falls through to the
        // Persian text.
        if (BaseApplication.getLanguage() == BaseApplication.Language.EN)
            return en;
        return fa;
    }
}
