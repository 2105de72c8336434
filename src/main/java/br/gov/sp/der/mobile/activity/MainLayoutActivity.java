/*
 * Main screen: a slideable drawer holds two menu lists and an exit button, and a content frame
 * shows one BaseFragment at a time. The activity keeps its own Stack of fragments, with the single
 * InicialFragment at the bottom. The menu adapters reach startNavigation, and fragments use
 * pushFragment and popPreviousFragment. Every change replaces the content frame through
 * FragmentManager with slide animations. Back closes an open drawer first, then pops the stack,
 * and at the root needs a second press within 2000 ms to finish. A touch listener on the content
 * frame lets a horizontal drag pull the drawer.
 */
package br.gov.sp.der.mobile.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlideableDrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.MenuAdapter;
import br.gov.sp.der.mobile.dao.PropertiesDAO;
import br.gov.sp.der.mobile.dao.model.Properties;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.fragment.InicialFragment;

import com.nineoldandroids.animation.AnimatorSet;

import java.util.Stack;

public class MainLayoutActivity extends AppCompatActivity implements MenuAdapter.FragmentCaller, BaseFragment.FragmentContainer
{
    private Button exitButton;
    private FrameLayout mContentFrameLayout;
    private FrameLayout mMenuFrameLayout;
    private ListView mMenuListViewPesquisa;
    private ListView mMenuListViewCadastrar;
    /**
     * Navigation history used by back and up. The replace transactions are never added to the
     * FragmentManager back stack, so this stack alone decides what back shows.
     */
    private Stack<BaseFragment> fragmentStack;

    private SlideableDrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;

    /**
     * Platform FragmentManager used for every content replacement in this activity.
     */
    private FragmentManager fragmentManager = getFragmentManager();

    /**
     * The one initial fragment instance; callInitialFragment and startNavigation always put this
     * same object at the bottom of the stack.
     */
    InicialFragment fragment;

    AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Set by the first back press on the root screen and cleared by a delayed Runnable 2000 ms
     * later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        Properties properties = (Properties)getIntent().getSerializableExtra("properties");
        PropertiesDAO propertiesDao = new PropertiesDAO(this);

        fragmentStack = new Stack<>();

        mTitle = getTitle();
        // Goes through the setTitle override below, so the title is pushed to the support action
        // bar.
        setTitle(mTitle);

        mMenuFrameLayout = findViewById(R.id.menu_frame);
        mDrawerLayout = findViewById(R.id.main_layout);
        mMenuListViewPesquisa = findViewById(R.id.left_menu_list);
        // Each list gets its own MenuAdapter, built with this activity and a different mode
        // string.
        mMenuListViewPesquisa.setAdapter(new MenuAdapter(this, "pesquisa"));
        mMenuListViewCadastrar = findViewById(R.id.left_menu_list_cadastrar);
        mMenuListViewCadastrar.setAdapter(new MenuAdapter(this, "novo"));
        exitButton = findViewById(R.id.exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sair(v);
            }
        });

        mContentFrameLayout = findViewById(R.id.content_frame);

        // The overridden callbacks only call super; the toggle is kept so syncState and
        // onConfigurationChanged can keep the home indicator in step with the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerSlide(View view, float slideOffset)
            {
                super.onDrawerSlide(view, slideOffset);
            }

            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // ActionbarImage
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_menu_black_24);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ActionYellow)));

        // Must exist before callInitialFragment, which pushes this instance onto the empty stack.
        fragment = new InicialFragment();
        callInitialFragment();

        // Dragging over the content area slides the menu drawer open or closed
        mContentFrameLayout.setOnTouchListener(new View.OnTouchListener()
        {
            VelocityTracker velocityTracker;
            // x1 is where the touch went down, greaterX the furthest right point reached, limit
            // the pixel distance that opens the drawer on release, and speedSlide the peak
            // rightward speed of this drag.
            float x1 = 0, x2 = 0, greaterX = 0, limit = 200f, offset, speedSlide;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = MotionEventCompat.getActionMasked(event);
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        greaterX = 0;
                        // One tracker follows the whole drag, so its speed comes from all the
                        // samples since DOWN.
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        x2 = event.getX();
                        // Keeps the rightmost x seen, so a later move back to the left can be
                        // detected.
                        greaterX = x2 > greaterX ? x2 : greaterX;
                        offset = x2 - x1;
                        velocityTracker.addMovement(event);
                        // Units of 1000 give velocity in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        // Only the highest rightward speed is kept, not the latest one.
                        speedSlide = velocityTracker.getXVelocity() > speedSlide ? velocityTracker.getXVelocity() : speedSlide;
                        mDrawerLayout.openDrawerToOffset(offset, mMenuFrameLayout);
                        // Moving more than 10 px left of the furthest point drops the peak speed.
                        // For example, greaterX 300 and x2 285 resets speedSlide, so a flick
                        // followed by pulling back does not open the drawer.
                        if (x2 < greaterX - 10)
                            speedSlide = 0;
                        return true;
                    case MotionEvent.ACTION_UP:
                        // The drawer opens if the drag went more than 200 px right or peaked above
                        // 500 px/s. An offset of 150 with a peak of 800 opens it; an offset of 150
                        // with a peak of 300 closes it.
                        if ((offset > limit) || (speedSlide > 500))
                            mDrawerLayout.openDrawer(mMenuFrameLayout);
                        else
                            mDrawerLayout.closeDrawer(mMenuFrameLayout);
                        // Resets the drag state for the next gesture; greaterX is reset on the
                        // next DOWN instead.
                        speedSlide = offset = x1 = x2 = 0;
                        velocityTracker.recycle();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Called after restoration so the drawer indicator reflects whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId())
        {
            // Home closes the drawer if open and returns to the initial fragment.
            case R.id.action_home:
                if (mDrawerLayout.isDrawerOpen(mMenuFrameLayout))
                    mDrawerLayout.closeDrawer(mMenuFrameLayout);
                callInitialFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With an empty stack, pushes and shows the initial fragment. With more than one entry, clears
     * the stack down to it. With exactly one entry, the initial fragment is already showing, so
     * nothing happens.
     */
    private void callInitialFragment()
    {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(fragmentStack.empty())
        {
            fragmentStack.add(fragment);
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out).replace(R.id.content_frame, fragment).commit();
        }
        else if(fragmentStack.size() > 1)
        {
            fragmentStack.removeAllElements();
            fragmentStack.push(fragment);
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out).replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Menu selection always leaves the stack as [initial, baseFragment], whatever was there
     * before. Only the animation, or the lack of a transaction, depends on where baseFragment was.
     */
    @Override
    public void startNavigation(BaseFragment baseFragment)
    {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mDrawerLayout.closeDrawer(mMenuFrameLayout);

        // Stack.search gives the 1-based distance from the top, or -1 if absent: with [initial, A,
        // B], B is 1 and A is 2.
        int selected = fragmentStack.search(baseFragment);
        fragmentStack.removeAllElements();
        fragmentStack.push(fragment);
        fragmentStack.push(baseFragment);

        // If the fragment was not in the stack, it slides in from the right as a forward step.
        if(selected < 0)
        {
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out).replace(R.id.content_frame, baseFragment).commit();
        }
        else if(selected > 1)
        {
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out).replace(R.id.content_frame, baseFragment).commit();
        }
    }

    /**
     * Forward step: the fragment goes on top with no duplicate check and slides in from the right.
     */
    @Override
    public void pushFragment(BaseFragment baseFragment)
    {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentStack.push(baseFragment);
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out).replace(R.id.content_frame, baseFragment).commit();
    }

    /**
     * Needs at least two entries, since peek on an emptied stack throws; onBackPressed only calls
     * this when size is above 1.
     */
    @Override
    public void popPreviousFragment()
    {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentStack.pop();
        BaseFragment baseFragment = fragmentStack.peek();
        fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out).replace(R.id.content_frame, baseFragment).commit();
    }

    @Override
    public void onBackPressed()
    {
        if (mDrawerLayout.isDrawerOpen(mMenuFrameLayout)) {
            mDrawerLayout.closeDrawer(mMenuFrameLayout);
        } else {
            // Order matters: an open drawer takes the back press before any fragment is popped.
            if (fragmentStack.size() > 1)
                popPreviousFragment();
            else
            {
                // An empty stack ignores back entirely.
                if(fragmentStack.size() == 1)
                {
                    if (doubleBackToExitPressedOnce) {
                        sair(null);
                        return;
                    }

                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Pressione em voltar novamente para sair.", Toast.LENGTH_SHORT).show();

                    // Clears the flag after 2000 ms, so only a second press inside that window
                    // finishes the activity.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce=false;
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Stores the title and puts it on the support action bar rather than the platform title.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_activity_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The view argument is not used, which lets the back handler call this with null.
     */
    public void sair(View view)
    {
        this.finish();
    }

    /**
     * The up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }
}
