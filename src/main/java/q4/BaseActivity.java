package q4;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.google.android.gms.ads.AdView;
import com.jaldalia.mulang.R;
import com.jaldalia.mulang.frag.fg_multi.fg_multi;

import app.util.AdManager;
import app.util.DialogUtil;
import app.util.EventDispatcher;
import app.util.RateUtils;
import app.util.ThemeManager;
import app.util.ViewHelper;
import s4.ActivityResultKeys;
import s4.ClickKeys;

/**
 * The app's main window: the navigation host with the screens, the banner below them and the
 * options menu. Activity results, back presses and keys go on to the screens as events.
 */
public class BaseActivity extends AppCompatActivity {
    public AdView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        banner = new AdView(this);
        ((FrameLayout) findViewById(R.id.banner_container)).addView(banner);
        AdManager.setTestAdUnits(this);
        AdManager.loadAdsIfAllowed(this, banner);

        RateUtils.maybeShowRateDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeManager.recreateIfPending(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventDispatcher.postEvent(ActivityResultKeys.new_data_tag, Boolean.TRUE,
                ActivityResultKeys.request_code, requestCode,
                ActivityResultKeys.result_code, resultCode,
                ActivityResultKeys.intent, data);
    }

    /**
     * The screens hear the press first. One that used it, by closing itself or by ending the
     * rows' editing (which marks a click), keeps the press from going back once more.
     */
    @Override
    public void onBackPressed() {
        NavController navigation = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavDestination before = navigation.getCurrentDestination();
        EventDispatcher.postEvent(ClickKeys.back_click, Boolean.TRUE);
        if (navigation.getCurrentDestination() != before || ViewHelper.isFastDoubleClick()) return;
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return DialogUtil.handleKeyCode(this, keyCode) || super.onKeyDown(keyCode, event);
    }

    /** The main screen when it shows, else null. */
    public fg_multi getFragment() {
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (host == null) return null;
        Fragment current = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return current instanceof fg_multi ? (fg_multi) current : null;
    }
}
