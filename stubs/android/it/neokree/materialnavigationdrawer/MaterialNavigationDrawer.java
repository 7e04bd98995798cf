// Stand-in for the MaterialNavigationDrawer library: an AppCompatActivity with a code-built drawer
// (custom header, section rows) next to a content area showing the chosen section's fragment.
package it.neokree.materialnavigationdrawer;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import it.neokree.materialnavigationdrawer.elements.MaterialSection;

public abstract class MaterialNavigationDrawer<F extends Fragment> extends AppCompatActivity {

    // fixed, so fragments restored after a re-creation find their container again
    private static final int CONTENT_ID = 0x00ff0001;

    private final List<MaterialSection> sections = new ArrayList<MaterialSection>();
    private MaterialSection currentSection;
    private DrawerLayout drawerLayout;
    private ScrollView drawer;
    private LinearLayout drawerList;
    private FrameLayout headerBox;
    private Toolbar toolbar;

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int match = ViewGroup.LayoutParams.MATCH_PARENT;

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        main.addView(toolbar, new LinearLayout.LayoutParams(match, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        main.addView(content, new LinearLayout.LayoutParams(match, 0, 1f));

        drawerList = new LinearLayout(this);
        drawerList.setOrientation(LinearLayout.VERTICAL);
        headerBox = new FrameLayout(this);
        // the header area is 16:9 of the drawer's width (280dp); the custom header fills it
        drawerList.addView(headerBox, new LinearLayout.LayoutParams(match, (int) (280 * 9 / 16f * getResources().getDisplayMetrics().density)));
        drawer = new ScrollView(this);
        drawer.setBackgroundColor(Color.WHITE);
        drawer.addView(drawerList);

        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(main, new DrawerLayout.LayoutParams(match, match));
        int width = (int) (280 * getResources().getDisplayMetrics().density);
        drawerLayout.addView(drawer, new DrawerLayout.LayoutParams(width, match, GravityCompat.START));
        setContentView(drawerLayout);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on a child fragment (setFragmentChild) the arrow goes back to the section
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    drawerLayout.openDrawer(drawer);
                }
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && currentSection != null) {
                    getSupportActionBar().setTitle(currentSection.getTitle());
                }
            }
        });

        init(savedInstanceState);
        if (!sections.isEmpty()) {
            selectSection(sections.get(0));
        }
    }

    public MaterialSection newSection(String title, int icon, F target) {
        return new MaterialSection(this, title, icon, target);
    }

    public void addSection(final MaterialSection section) {
        sections.add(section);
        drawerList.addView(section.getView());
        section.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSection(section);
            }
        });
    }

    private void selectSection(MaterialSection section) {
        if (currentSection != null) {
            currentSection.getView().setBackgroundColor(Color.TRANSPARENT);
        }
        currentSection = section;
        section.getView().setBackgroundColor(0x1f000000);
        if (section.hasSectionColor()) {
            toolbar.setBackgroundColor(section.getSectionColor());
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(section.getSectionColorDark());
            }
        }
        getSupportActionBar().setTitle(section.getTitle());
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(CONTENT_ID, section.getTargetFragment()).commit();
        invalidateOptionsMenu();
        closeDrawer();
    }

    public MaterialSection getSectionByTitle(String title) {
        for (MaterialSection section : sections) {
            if (section.getTitle().equals(title)) {
                return section;
            }
        }
        return null;
    }

    public MaterialSection getCurrentSection() {
        return currentSection;
    }

    public void setDrawerHeaderCustom(View view) {
        headerBox.removeAllViews();
        headerBox.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setFragmentChild(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).addToBackStack(null).commit();
        getSupportActionBar().setTitle(title);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(drawer);
    }
}
