/*
 * Builds the profile-editing screen: a scrolling column with an avatar, labeled input rows and
 * save/cancel buttons, with a back button drawn over it. The constructor copies bio, names, birth
 * date and gender from the activity's user into a local draft User. Text watchers and the gender
 * radio listeners write edits into that draft, and Save passes it to the activity's
 * updateUserInfo. Phone, email and user name come from the activity's user and are shown only in
 * disabled fields. The birth date is converted between the slash form shown on screen and the
 * server's "T" form.
 */
package com.velnovo.bazili.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.NestedScrollView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.ProfileActivity;
import com.velnovo.bazili.lib.BaseApplication;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.ui.AppAvatar;
import com.velnovo.bazili.lib.ui.button.AppButton;
import com.velnovo.bazili.lib.ui.button.AppTextButton;
import com.velnovo.bazili.lib.ui.date.DateCallBack;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppEditText;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.User;

import java.util.ArrayList;
import java.util.HashMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class EditProfileView extends BaseView<ProfileActivity> {
    /**
     * Input fields keyed by field id. The date-picker callback uses this map to find the BIRTH
     * field.
     */
    private HashMap<Integer,AppEditText> editTextMap = new HashMap<>();
    /**
     * The two gender buttons, keyed by true for male and false for female. Each listener uses this
     * map to uncheck the other button.
     */
    private HashMap<Boolean,RadioButton> radioMap = new HashMap<>() ;
    /**
     * The draft sent on save. It only holds the fields copied in the constructor plus whatever the
     * form edits.
     */
    private User user = new User();
    /**
     * The save and cancel buttons, collected so setRefreshing can disable them.
     */
    private ArrayList<AppTextButton> buttons = new ArrayList<>();



    /**
     * The draft is filled before list() runs, because inputText and sexOption read it while
     * building rows. back() is added after the list so the back button draws on top of the scroll
     * view.
     */
    public EditProfileView(ProfileActivity context) {
        super(context);
        user.setBio(context.user.getBio());
        user.setLastName(context.user.getLastName());
        user.setFirstName(context.user.getFirstName());
        user.setBirthDate(context.user.getBirthDate());
        user.setGender(context.user.getGender());
        addView(list());
        addView(back());
    }

    /**
     * Sits at the top left, below the status bar. It closes the screen without saving.
     */
    private View back() {
        AppButton view = new AppButton(context);
        view.setLayoutParams(RelativeParams.get(toolbar_size,toolbar_size,new int[]{0,context.getStatusBarSize(),0,0},new long[]{RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP}));
        view.setImageResource(R.drawable.ic_arrow_back_primary);
        view.setScale(0.5f);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        return view;
    }

    /**
     * The order of the addView calls is the on-screen order of the rows. Each field id builds its
     * own row through field().
     */
    private View list() {
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT,MATCH_PARENT));
        scrollView.setSmoothScrollingEnabled(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
        layout.addView(avatar());
        layout.addView(field(NAME));
        layout.addView(field(FIRST_NAME));
        layout.addView(field(LAST_NAME));
        layout.addView(field(BIRTH));
        layout.addView(field(SEX));
        layout.addView(field(PHONE));
        layout.addView(field(EMAIL));
        layout.addView(field( BIO));
        layout.addView(functions());
        scrollView.addView(layout);
        return scrollView ;
    }

    private View functions() {

       LinearLayout layout = new LinearLayout(context);
       layout.setOrientation(LinearLayout.HORIZONTAL);
       layout.setLayoutParams(LinearParams.get(MATCH_PARENT,WRAP_CONTENT));
       layout.addView(function(true));
       layout.addView(function(false));
       return layout ;
    }

    /**
     * Both buttons use width 0 with weight 1, so they split the row equally. Their margins are
     * mirrored: each outer edge gets margin, and each inner edge gets medium. Save is filled with
     * the primary color. Cancel is white with a primary-colored outline.
     */
    private View function(boolean save) {
        GradientDrawable drawable = new GradientDrawable();
        AppTextButton button = new AppTextButton(context);
        int padding = medium ;
        button.setGravity(Gravity.CENTER);
        button.setMaxLines(1);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        drawable.setCornerRadius(margin);
        if(save){
            button.setLayoutParams(LinearParams.get(0,toPx(40),1.0f,new int[]{margin,margin,padding,margin}));
            button.setTextColor(Color.WHITE);
            button.setText("ذخیره تغییرات");
            drawable.setColor(parseColor(R.color.colorPrimary));
        }else {
            button.setLayoutParams(LinearParams.get(0,toPx(40),1.0f,new int[]{padding,margin,margin,margin}));
            button.setTextColor(parseColor(R.color.colorPrimary));
            button.setText("انصراف");
            drawable.setColor(parseColor(R.color.white));
            drawable.setStroke(line,parseColor(R.color.colorPrimary));
        }
        button.setBackgroundDrawable(drawable);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Save sends the whole draft, including the values copied in unchanged. Cancel
               // closes the screen and discards the draft.
               if(save){
                   context.updateUserInfo(user);
               }else {
                   context.finish();
               }
            }
        });
        buttons.add(button);

        return button;
    }

    /**
     * Builds one outlined row. The row holds a label, then either the gender radios or an input
     * field. For BIRTH, a click layer is added on top.
     */
    private View field(int id) {

        FrameLayout layout = new FrameLayout(context);
        // BIO is the multi-line field fed to setBio. It is 120dp tall; every other row is
        // 45dp.
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT,toPx(id == BIO ? 120 : 45),new int[]{medium,small,medium,small}));
        // Elevation is only applied when isMaterial is set.
        if(isMaterial)
        layout.setElevation(line);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(line, Color.GRAY);
        drawable.setCornerRadius(small);
        layout.setBackgroundDrawable(drawable);
        // No label is added for BIO; that field shows its own hint text instead.
        switch (id){
            case NAME:
                layout.addView(hint("نام کاربری",false));
                break;
            case FIRST_NAME:
                layout.addView(hint("نام",false));
                break;
            case LAST_NAME:
                layout.addView(hint("نام خانوادگی",false));
                break;
            case PHONE:
                layout.addView(hint("شماره تماس",false));
                break;
            case EMAIL:
                layout.addView(hint("ایمیل",false));
                break;
            case SEX:
                layout.addView(hint("جنسیت",false));
                break;
            case BIRTH:
                layout.addView(hint("تاریخ تولد",false));

        }

        if(id == SEX) {
            layout.addView(sexLayout());
        } else {
            layout.addView(inputText(id));
        }

        if(id == BIRTH){
            // The click layer is added after the disabled birth input, so it sits above it and
            // receives the taps that open the date picker.
            layout.addView(click());
        }

        // The phone and email rows are hidden when the user has no value for them. The NAME row is
        // always hidden.
        if(id == PHONE){
            if(TextUtils.isEmpty(context.user.getPhoneNumber())){
                layout.setVisibility(View.GONE);
            }
        }

        else if (id == EMAIL){
            if(TextUtils.isEmpty(context.user.getEmail())){
                layout.setVisibility(View.GONE);
            }
        }

        else if (id == NAME){
            layout.setVisibility(View.GONE);
        }

        return layout;
    }

    /**
     * Builds a single-line field first, then overrides it per id. The right padding of toPx(100)
     * on normal rows keeps the text clear of the right-aligned label.
     */
    private View inputText(int id) {
        AppEditText appEditText = new AppEditText(context);
        appEditText.setLayoutParams(FrameParams.get(MATCH_PARENT,MATCH_PARENT));
        appEditText.setMaxLines(1);
        appEditText.setSingleLine();
        appEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        appEditText.setTextColor(Color.BLACK);
        appEditText.setId(id);
        appEditText.setBackgroundResource(R.color.transparent);
        appEditText.setEllipsize(TextUtils.TruncateAt.END);
        appEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        appEditText.setHint(" ");
        // BIO becomes multi-line, up to 5 lines, aligned top-right, with its own hint instead of a
        // label.
        if(id == BIO ){
            appEditText.setSingleLine(false);
            appEditText.setGravity(Gravity.TOP|Gravity.RIGHT);
            appEditText.setMaxLines(5);
            appEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            appEditText.setPadding(medium,medium,medium,medium);
            appEditText.setHint("بیوگرافی من");
        } else if(id == BIRTH){
            appEditText.disable();
            // The larger left padding leaves room for the calendar icon that click() places at the
            // left edge.
            appEditText.setPadding(big + medium ,0,toPx(100),0);
        } else {
            appEditText.setPadding(medium,0,toPx(100),0);
        }
        // User name, phone and email are display-only, so they are grayed and disabled.
        if(id == NAME || id == PHONE || id ==  EMAIL){
          appEditText.setTextColor(Color.GRAY);
          appEditText.disable();
        }


        switch (id){
            case BIRTH:
                appEditText.bold();
                break;
            case PHONE:
                appEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                appEditText.bold();

                break;
            default:
                break;
        }

        // Initial text is set before the watcher below is attached, so filling the fields does not
        // write back into the draft.
        switch (id){
            case NAME:
                appEditText.setText(context.user.getUsername());
                break;
            case  EMAIL:
                appEditText.setText(context.user.getEmail());
                break;
            case PHONE:
                // Numbers stored with the "98" country prefix are shown in local "0..." form
                if(context.user.getPhoneNumber() != null && context.user.getPhoneNumber().startsWith("98")){
                    // For example, a stored number "98123" is shown as "0123". A null number skips
                    // this branch.
                    appEditText.setText("0" + context.user.getPhoneNumber().substring(2));
                }else {
                    appEditText.setText(context.user.getPhoneNumber());
                }
                break;
            case BIRTH:
                // The server form is shown as "y/m/d". If the conversion fails, formatDate returns
                // the raw value.
                appEditText.setText(formatDate(user.getBirthDate(),false));
                break;
            case FIRST_NAME:
                appEditText.setText(user.getFirstName());
                break;
            case LAST_NAME:
                appEditText.setText(user.getLastName());
                break;
            case BIO:
                appEditText.setText(context.user.getBio());
                break;
        }

        // Only FIRST_NAME, LAST_NAME, BIRTH and BIO write to the draft. The other fields are
        // disabled and fall to default.
        appEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                switch (id){
                    case FIRST_NAME:
                        user.setFirstName(s.toString());
                        break;
                    case LAST_NAME:
                        user.setLastName(s.toString());
                        break;
                    case BIRTH:
                        // Text set by the date picker lands here. For example, "a/b/c" is stored
                        // as "a-b-cT00:00:00".
                        user.setBirthDate(formatDate(s.toString(),true));
                        break;
                    case BIO:
                        user.setBio(s.toString());
                        break;
                    default:
                        break;
                }
            }
        });
        // Only input fields are registered in the map. The SEX row builds no AppEditText.
        editTextMap.put(id,appEditText);
        return appEditText;
    }

    /**
     * Holds the male and female options side by side, centered vertically at the left of the row.
     */
    private View sexLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(FrameParams.get(WRAP_CONTENT,WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        layout.addView(sexOption(true));
        layout.addView(sexOption(false));
        return layout;
    }

    /**
     * The saved gender is applied in onAttachedToWindow rather than at construction. By then both
     * buttons are in radioMap, which the change listener needs when setChecked(true) fires it.
     */
    private View sexOption(boolean male) {
        AppCompatRadioButton radioButton = new AppCompatRadioButton(context){
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                // With a null gender, neither option starts checked.
                if(user.getGender() != null){
                    if(user.isMale() && male){
                        setChecked(true);
                    }else if (!user.isMale() && !male){
                        setChecked(true);
                    }
                }
            }
        };
        radioButton.setTypeface(context.getTypeface());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(medium,0,medium,0);
        radioButton.setLayoutParams(params);
        radioButton.setTextColor(Color.BLACK);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        radioButton.setMaxLines(1);
        radioButton.setSupportButtonTintList(ColorStateList.valueOf(parseColor(R.color.colorAccent)));
        radioButton.setEllipsize(TextUtils.TruncateAt.END);
        radioButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        radioButton.setText(male? "مرد" : "زن");
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Gender is stored as the string "true" for male and "false" for female.
                if(isChecked) {
                    if(male){
                        user.setGender("true");
                    }else {
                        user.setGender("false");
                    }
                    // The buttons are not in a RadioGroup, so checking one unchecks the other
                    // here. The unchecked button's listener then sees isChecked false and does
                    // nothing.
                    radioMap.get(!male).setChecked(false);
                }
            }
        });

        radioMap.put(male,radioButton);

        return radioButton ;
    }

    /**
     * Builds a full-size touch layer with a selectable background over the birth row. A tap opens
     * the activity's date picker, seeded with the draft's birth date in server form. The layer
     * also carries the calendar icon at the left.
     */
    private View click() {
        FrameLayout layout = new FrameLayout(context);
        if(isMaterial)
        layout.setElevation(tiny);
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT,MATCH_PARENT));
        layout.setBackgroundResource(context.selectableBackground());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               context.showDatePicker(new DateCallBack() {
                   @Override
                   public void onResult(int[] today, int[] selectDate, BaseApplication.Language lang) {

                       // Writes selectDate[0]/[1]/[2] joined by "/" into the BIRTH field. That
                       // field's watcher then converts the value and stores it in the draft.
                       editTextMap.get(BIRTH).setText(selectDate[0] + "/"+ selectDate[1] + "/" + selectDate[2]);
                   }
               },user.getBirthDate());
            }
        });
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(margin,margin,new int[]{medium,0,0,0},Gravity.CENTER_VERTICAL | Gravity.LEFT));
        imageView.setImageResource(R.drawable.ic_birthdate);
        layout.addView(imageView);

        return layout ;
    }

    /**
     * Builds a gray right-aligned label. The bio flag places it at the top of the row instead of
     * centering it vertically.
     */
    private View hint(String text, boolean bio) {
        AppText appText = new AppText(context);
        appText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        appText.setTextColor(Color.GRAY);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        appText.setSingleLine();
        if(bio){
            appText.setLayoutParams(FrameParams.get(WRAP_CONTENT,WRAP_CONTENT,new int[]{0,0,medium,0},Gravity.TOP | Gravity.RIGHT));
        }else {
            appText.setLayoutParams(FrameParams.get(WRAP_CONTENT,WRAP_CONTENT,new int[]{0,0,medium,0},Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        }
        appText.setText(text);
        return appText ;
    }

    /**
     * A 105dp square placeholder avatar with editing turned off. Its top margin of toolbar_size -
     * medium pushes it down toward the back button area.
     */
    private View avatar() {
       int size = toPx(105);
       AppAvatar view = new AppAvatar(context,size);
       view.setLayoutParams(LinearParams.get(size,size,new int[]{0,toolbar_size - medium,0,medium}, Gravity.CENTER));
       view.setEdit(false);
       view.loadImage(null,R.drawable.sample_avatar);
       return view ;
    }

    /**
     * While a request runs, both buttons are disabled and drawn at half opacity, so Save cannot be
     * sent again. They are restored when refreshing ends.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        for(Button button : buttons){
            if(button != null){
                button.setEnabled(!refreshing);
                button.setAlpha(refreshing ? 0.5f : 1.0f);
            }
        }
    }

    // Converts between the displayed "y/m/d" form and the server's "y-m-dT00:00:00" form
    private String formatDate(String date ,boolean editToServer){
        // A null date or a server value with no "T" throws. The input is then returned unchanged
        // by the line after the catch.
        try{

                if(editToServer){
                    return date.replaceAll("/","-") + "T00:00:00";
                }else{
                    return  date.substring(0,date.indexOf("T")).replaceAll("-","/");
                }
        }catch (Throwable e){
             e.printStackTrace();
        }
        return date;
    }
}
