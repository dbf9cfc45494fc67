/*
 * Hosts the customer-help screens as fragments in one container, along with a header bar, a search
 * entry, a self-help entry, a loading view and an error view with a retry button. On create it
 * sets up the window and listeners, and loadData fetches the user info once through
 * CustomerManager. renderPanel then shows either the main panel or the error panel on the UI
 * thread. Each transactionTo method calls switchContent, which shows or adds the target and pushes
 * the previous fragment onto a stack, then adjusts the header, search bar and self-help entry.
 * doBack pops that stack and closes the activity once it is empty.
 */
package com.fenvitix;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerLoginResult;
import com.fenvitix.api.customer.INTLCustomerResult;
import com.fenvitix.bean.SelfHelpToolItemInfo;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.fragment.BaseFragment;
import com.fenvitix.fragment.ChatFragment;
import com.fenvitix.fragment.FaqDetailFragment;
import com.fenvitix.fragment.FaqListFragment;
import com.fenvitix.fragment.IndexFragment;
import com.fenvitix.fragment.SearchFragment;
import com.fenvitix.fragment.SelfHelpToolFragment;
import com.fenvitix.listener.INetWorkListener;
import com.fenvitix.tools.IT;
import com.fenvitix.utils.KeyBoardUtils;
import com.fenvitix.utils.LruCacheImageLoader;
import com.fenvitix.widget.HeaderBar;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;

public class CustomerMainActivity extends AppCompatActivity {
    /**
     * Fragments kept after their first creation and shown again on later visits; FAQ detail pages
     * are never cached here.
     */
    IndexFragment indexFragment;
    SearchFragment searchFragment;
    ChatFragment chatFragment;
    FaqListFragment faqsFragment;
    SelfHelpToolFragment selfHelpToolFragment;
    /**
     * Assigned only when the layout contains the header bar, in the same branch that starts the
     * first data load.
     */
    FragmentManager fragmentManager;
    LinearLayout llHeaderSearch;
    HeaderBar hbMain;

    /**
     * Back stack of earlier fragments: switchContent pushes the outgoing fragment when asked to,
     * and doBack pops it.
     */
    Stack<Fragment> fragments = new Stack<Fragment>();

    /**
     * Fragment now on screen. It is null until the first switch commits, and the refresh button
     * and showMainPanel branch on that.
     */
    BaseFragment curContent = null;

    TextView mSelfHelpEnter ;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        if (view != null &&
                (ev.getAction() == MotionEvent.ACTION_DOWN) &&
                (view instanceof EditText && !(view.getClass().getName().startsWith("android.webkit.")))) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Converts the screen position into the view's parent coordinates so it can be
            // compared with left/right/top/bottom, e.g. a view at screen x 100 with left 20 and a
            // press at raw x 90 gives 10, which is left of 20, so the keyboard hides.
            float x = ev.getRawX() + (float) view.getLeft() - (float) location[0];
            float y = ev.getRawY() + (float) view.getTop() - (float) location[1];
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                KeyBoardUtils.hideInputForce(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Storage permission is requested with request code 1 when write access is not yet
        // granted; the check happens before the window is built.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_land);

        llHeaderSearch = findViewById(R.id.llHeaderSearch);
        mSelfHelpEnter = findViewById(R.id.self_help_enter);
        mSelfHelpEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                transactionToSelfHelpToolPage(bundle);
            }
        });

        final FrameLayout layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
        // Stores the container width in ChatConfig the first time a layout pass reports a width
        // above zero, then removes itself so later layouts don't overwrite it.
        layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = layoutMain.getWidth();
                if (width > 0) {
                    ChatConfig.frameLayoutWidth = width;
                    layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        hbMain = findViewById(R.id.hbMain);
        // Header wiring, creation of the fragment manager and the first data load all depend on
        // the header bar existing in this layout.
        if (hbMain != null) {
            hbMain.setOnBack(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doBack();
                }
            });

            TextView searchView = findViewById(R.id.tv_search);
            searchView.setCursorVisible(false);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    transactionToSearchPage(bundle);
                    INTLCustomer.reportCustomerEvent("search", "");
                }
            });

            Button btnRefresh = findViewById(R.id.btnRefresh);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When nothing has been shown yet (for example after a failed first load),
                    // refresh retries the user-info query; otherwise the current fragment handles
                    // the refresh itself.
                    if (curContent == null) {
                        loadData();
                    } else {
                        curContent.doOnRefresh();
                    }
                }
            });

            fragmentManager = getSupportFragmentManager();

            loadData();
        }

        INTLSDK.setActivityCur(this);
        INTLSDK.initialize(this);

    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Requests a garbage collection on every stop, as onPause also does.
        gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gc();
    }

    public void transactionToIndex() {
        // The index page becomes the first stack entry only if another fragment was current;
        // opened from showMainPanel, nothing is pushed, so pressing back on it closes the
        // activity.
        if (indexFragment == null) {
            indexFragment = new IndexFragment();
        }
        switchContent(indexFragment, null, true);
        setHeaderTitle(INTLCustomer.getLanguageWithKey("helpCenter"));
        if (llHeaderSearch != null) llHeaderSearch.setVisibility(View.VISIBLE);
        if (hbMain != null) hbMain.setVisibility(View.VISIBLE);
        showSelfHelpEntranceIfNeeded();
        /* if cumstomer has links to self-help, show it here  */

    }

    public void transactionToFaqDetail(Bundle bundle) {
        // A new detail fragment is built on each call, so each detail page on the back stack keeps
        // its own instance and arguments.
        FaqDetailFragment faqDetailFragment = new FaqDetailFragment();
        switchContent(faqDetailFragment, bundle, true);
        if (llHeaderSearch != null) llHeaderSearch.setVisibility(View.GONE);
       hideHelpEntrance();
        if (hbMain != null) hbMain.setVisibility(View.VISIBLE);

    }

    public void transactionToFaqs(Bundle bundle) {
        if (faqsFragment == null) {
            faqsFragment = new FaqListFragment();
        }
        switchContent(faqsFragment, bundle, true);
        if (llHeaderSearch != null) llHeaderSearch.setVisibility(View.GONE);
        hideHelpEntrance();
    }

    public void transactionToSearchPage(Bundle bundle) {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        switchContent(searchFragment, bundle, true);
        // The search page hides the whole header bar; switchContent already does this too, and
        // this line keeps the result even when the search page was already current.
        if (hbMain != null) hbMain.setVisibility(View.GONE);
    }

    public void transactionToSelfHelpToolPage(Bundle bundle) {
        if (selfHelpToolFragment == null) {
            selfHelpToolFragment = new SelfHelpToolFragment();
        }
        switchContent(selfHelpToolFragment, bundle, true);
        // While the self-help tool is open, its entry and the search bar become invisible but keep
        // their layout space.
        if (mSelfHelpEnter != null) mSelfHelpEnter.setVisibility(View.INVISIBLE);
        if (llHeaderSearch != null) llHeaderSearch.setVisibility(View.INVISIBLE);
        if (hbMain != null) {
            setHeaderTitle(INTLCustomer.getLanguageWithKey("selfHelpTool"));
            hbMain.setVisibility(View.VISIBLE);
        }
    }

    public void transactionToChat() {
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
        }
        switchContent(chatFragment, null, true);
        setHeaderTitle(INTLCustomer.getLanguageWithKey("liveChat"));
        if (llHeaderSearch != null) llHeaderSearch.setVisibility(View.GONE);
        hideHelpEntrance();
        if (hbMain != null) hbMain.setVisibility(View.VISIBLE);
    }

    public void doBack() {
        // With an empty stack there is nowhere to go back to, so the activity reports its close
        // and finishes.
        if (fragments.empty()) {
            cleanAndClose();
            return;
        }

        // The popped fragment is shown without being pushed again, so going from index to faqs to
        // detail and pressing back twice returns to index with an empty stack; a third press
        // closes.
        Fragment fragment = fragments.pop();
        if (fragment != null) {
            switchContent((BaseFragment) fragment, null, false);

            // Only the index and chat pages get their header state restored here; other pages keep
            // whatever header state was last set.
            if (fragment == indexFragment) {
                setHeaderTitle(INTLCustomer.getLanguageWithKey("helpCenter"));
                llHeaderSearch.setVisibility(View.VISIBLE);
                showSelfHelpEntranceIfNeeded();
            } else if (fragment == chatFragment) {
                setHeaderTitle(INTLCustomer.getLanguageWithKey("liveChat"));
                llHeaderSearch.setVisibility(View.GONE);
                hideHelpEntrance();
            }

        } else {
            cleanAndClose();
        }
    }

    private void showSelfHelpEntranceIfNeeded() {
        // The entry appears only when self-help items exist; otherwise its current visibility is
        // left unchanged.
        if (mSelfHelpEnter != null && !SelfHelpToolItemInfo.getSelfHelpItems().isEmpty()) {
            mSelfHelpEnter.setVisibility(View.VISIBLE);
        }
    }

    private void hideHelpEntrance() {
        if (mSelfHelpEnter != null) mSelfHelpEnter.setVisibility(View.INVISIBLE);
    }

    private void cleanAndClose() {
        // Sends a customer result with code 0, the launch-UI method id and message type 100
        // through the plugin callback with a new sequence id, then clears the image cache before
        // finishing.
        INTLCustomerResult customerResult = new INTLCustomerResult(0);
        customerResult.method_id_ = INTLMethodID.INTL_METHOD_ID_CUSTOMER_LAUNCH_UI;
        customerResult.msg_type_ = 100;
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_CUSTOMER_RESULT, customerResult, IT.createSequenceId());

        LruCacheImageLoader.getInstance().clean();
        finish();
    }

    private void switchContent(BaseFragment fragment, Bundle bundle, Boolean addStack) {
        // Switching to the fragment that is already current does nothing, so the stack never gets
        // duplicate neighbours from repeated taps.
        if (curContent != fragment) {
            try {
                if (fragment == searchFragment) {
                    if (hbMain != null) hbMain.setVisibility(View.GONE);
                } else if (fragment == indexFragment) {
                    hbMain.setVisibility(View.VISIBLE);
                }

                // Any failure in the transaction is caught and logged, leaving curContent and the
                // stack as they were before the failure point.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // hide every visible fragment before showing the target
                hideAllFragment(ft);
                if (curContent != null) {
                    // Forward navigation pushes the outgoing fragment; doBack passes false so the
                    // popped fragment is not pushed back.
                    if (addStack) {
                        fragments.push(curContent);
                    }
                    ft.hide(curContent);
                }

                // The bundle replaces the fragment's arguments on every switch, even when it is
                // null (as from doBack).
                fragment.setArguments(bundle);
                // A fragment is added to the container only once; after that it is shown and
                // hidden, so it keeps its views between visits.
                if (!fragment.isAdded()) {
                    ft.add(R.id.layoutMain, fragment);
                } else {
                    ft.show(fragment);
                }
                // Committing while allowing state loss lets navigation run even after the activity
                // has saved its state.
                ft.commitAllowingStateLoss();

                // Updated only after the commit call returns, so a thrown exception leaves the
                // previous fragment as current.
                curContent = fragment;
            } catch (Throwable e) {
                INTLLog.e(Log.getStackTraceString(e));
            }
        }
    }

    private void hideAllFragment(FragmentTransaction ft) {
        // Hides every visible fragment in the manager, not just the current one, so only the
        // target is visible after the commit.
        List<Fragment> list = fragmentManager.getFragments();
        for (Fragment _fragment : list) {
            if (_fragment.isVisible()) {
                ft.hide(_fragment);
            }
        }
    }

    private void loadData() {
        // User info is fetched only when none is cached; with cached info the main panel is
        // rendered directly.
        if (Customer.getLoginResultInfo() == null) {
            showLoading();

            try {
                // The reply arrives through CustomerManager's request-id map, and each rendering
                // step goes through renderPanel to reach the UI thread.
                CustomerManager.getInstance().queryUserInfo(new INetWorkListener() {
                    @Override
                    public void onNetWorkNotify(String data) {
                        Boolean error = false;

                        // An empty reply requests the error panel at once, but parsing still runs
                        // on the empty string afterwards.
                        if (data.isEmpty()) {
                            error = true;
                            renderPanel(error);
                        }

                        INTLCustomerLoginResult loginResult = null;
                        try {
                            loginResult = new INTLCustomerLoginResult(data);
                        } catch (JSONException e) {
                            error = true;

                            renderPanel(error);
                            INTLLog.e(Log.getStackTraceString(e));
                        }

                        // Only a parsed reply carrying user info caches it, sets the language and
                        // shows the main panel; a parsed reply without it shows the error panel.
                        if (loginResult == null || loginResult.customer_user_info_ == null) {
                            if (loginResult != null) renderPanel(true);
                            return;
                        }

                        // Caches the user info and takes the language from the reply before
                        // rendering, so renderLocalLang picks up the returned language.
                        Customer.setLoginResultInfo(loginResult.customer_user_info_);
                        Customer.cfg.lang = loginResult.customer_user_info_.final_language_;
                        renderPanel(false);
                    }
                });
            } catch (Throwable e) {
                // A failure while issuing the query clears any cached user info and shows the
                // error panel.
                INTLLog.e(Log.getStackTraceString(e));

                Customer.setLoginResultInfo(null);
                renderPanel(true);
            }
        } else {
            renderPanel(false);
        }
    }

    private void renderPanel(final Boolean error) {
        // Callers include network callbacks, so the view changes are posted to the UI thread;
        // localized texts are refreshed before either panel is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderLocalLang();
                if (error) {
                    showErrorPanel();
                } else {
                    showMainPanel();
                }
            }
        });
    }

    public void showMainPanel() {
        hideLoading();

        if (hbMain != null) hbMain.setVisibility(View.VISIBLE);

        LinearLayout llRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
        FrameLayout layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
        llRefresh.setVisibility(View.GONE);
        layoutMain.setVisibility(View.VISIBLE);

        // The first successful render opens the index page; later renders keep whatever page is
        // current.
        if (curContent == null) {
            transactionToIndex();
        }
    }

    public void showErrorPanel() {
        hideLoading();
        LinearLayout llRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
        FrameLayout layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
        // The header is made invisible rather than gone, so it keeps its space above the retry
        // view.
        if (hbMain != null) hbMain.setVisibility(View.INVISIBLE);
        llRefresh.setVisibility(View.VISIBLE);
        layoutMain.setVisibility(View.GONE);
    }

    private void renderLocalLang() {
        setHeaderTitle(INTLCustomer.getLanguageWithKey("helpCenter"));
        // Looks the self-help entry up again before setting its text from the language table.
        mSelfHelpEnter = (TextView) findViewById(R.id.self_help_enter);
        mSelfHelpEnter.setText(INTLCustomer.getLanguageWithKey("selfHelpTool"));
        ((TextView) findViewById(R.id.tvErrorTip)).setText(INTLCustomer.getLanguageWithKey("pageLoadingError"));
        ((Button) findViewById(R.id.btnRefresh)).setText(INTLCustomer.getLanguageWithKey("retry"));
        ((TextView) findViewById(R.id.tv_search)).setText(INTLCustomer.getLanguageWithKey("search"));
    }

    public void setHeaderTitle(String title) {
        // Looks the header bar up by id on each call instead of using the hbMain field.
        HeaderBar hb = (HeaderBar) findViewById(R.id.hbMain);
        hb.setTitle(title);
    }

    public void gc() {
        Runtime.getRuntime().gc();
    }

    private void hideLoading() {
        LinearLayout layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.GONE);
    }

    private void showLoading() {
        // Shows the loading view and hides both the retry view and the fragment container until
        // renderPanel picks one.
        LinearLayout layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.VISIBLE);

        LinearLayout llRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
        FrameLayout layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
        llRefresh.setVisibility(View.GONE);
        layoutMain.setVisibility(View.GONE);
    }

}
