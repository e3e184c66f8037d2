/*
 * MainPage is a BaseView bound to MainActivity, passing the activity to its base constructor.
 */
package com.velnovo.bazili.view.main;

import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.lib.BaseView;

public class MainPage extends BaseView<MainActivity> {

    public MainPage(MainActivity activity) {
        super(activity);
    }

}
