package com.velnovo.bazili.model;

/**
 * The user as received and stored, and also the envelope around it: result reuses this type.
 * The same type carries the register confirmation and the profile update bodies.
 */
public class User {

    /**
     * The daily plan is the carrier's one, bought and cancelled with this plan provider code.
     */
    private static final String DAILY_PLAN = "bazili-daily-Mci";
    /**
     * Prefixes of the MTN (Irancell) operator in the local "09..." form.
     */
    private static final String[] MTN_PREFIXES = {"0930", "0933", "0935", "0936", "0937", "0938",
            "0939", "0901", "0902", "0903", "0904", "0905", "0941"};

    private String userName;
    private String password;
    private String confirm;
    private String code;
    private String email;
    /**
     * Whether userName is an e-mail address; sent with the register confirmation.
     */
    private boolean isEmail;
    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String nickName;
    private String bio;
    private String birthDate;
    /**
     * "true" for male, "false" for female.
     */
    private String gender;
    private int balance;
    private String push_token;
    private Subscription[] subscription;
    private User result;

    public User getResult() {
        return result;
    }

    public String getUsername() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(boolean isEmail) {
        this.isEmail = isEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isMale() {
        return Boolean.parseBoolean(gender);
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public void setSubscription(Subscription[] subscription) {
        this.subscription = subscription;
    }

    /**
     * First and last name, leaving out missing parts. With neither, the nick name; with none of
     * them, an empty string, which the profile hides.
     */
    public String getName() {
        String name = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        if (name.length() == 0 && nickName != null)
            return nickName.trim();
        return name;
    }

    /**
     * True when any stored subscription is active.
     */
    public boolean isSubscribed() {
        if (subscription != null) {
            for (Subscription item : subscription) {
                if (item != null && item.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when an active subscription is of the daily plan, the only one that can be cancelled
     * from the profile.
     */
    public boolean isDailySubscribed() {
        if (subscription != null) {
            for (Subscription item : subscription) {
                if (item != null && item.isActive() && DAILY_PLAN.equalsIgnoreCase(item.getPlanProviderCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getSubscriptionText() {
        if (isDailySubscribed())
            return "اشتراک روزانه شما فعال است";
        if (isSubscribed())
            return "اشتراک شما فعال است";
        return "شما بسته فعالی ندارید";
    }

    public boolean isMtn() {
        return isMtn(phoneNumber);
    }

    /**
     * Takes the number as "09..." or "989..." and checks its operator prefix.
     */
    public static boolean isMtn(String phone) {
        String number = phone.trim();
        if (number.startsWith("98"))
            number = "0" + number.substring(2);
        for (String prefix : MTN_PREFIXES) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
