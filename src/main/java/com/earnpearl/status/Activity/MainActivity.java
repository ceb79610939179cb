/*
 * Hosts the app's fragments in one container. The bottom navigation's listener hands each chosen
 * entry to openEntry, which builds the matching fragment with its arguments, titles the toolbar
 * and replaces the container's content. The toolbar is a static field so fragments can retitle it.
 */
package com.earnpearl.status.Activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.earnpearl.status.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.fragment.LinearSubCategoryFragment;
import app.fragment.ReferenceCodeFragment;
import app.fragment.StatusGridFragment;

/**
 * The start: a toolbar that the fragments title, the frameLayout_main container and a bottom
 * navigation whose entries swap the container's fragment. It opens on Status.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so it is null until then; each recreation assigns the new activity's
     * toolbar.
     */
    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        BottomNavigationView navigation = findViewById(R.id.bottomNavigation_main);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                openEntry(item);
                return true;
            }
        });
        // Selecting Status triggers the listener, which opens the first fragment. After recreation
        // the fragment manager restores the container itself, so selecting again would rebuild the
        // fragment and lose its state.
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.navigation_status);
        }
    }

    private void openEntry(MenuItem item) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // The status and download entries share StatusGridFragment and differ only in the "type"
        // argument. Any id not listed opens ReferenceCodeFragment with an empty bundle.
        switch (item.getItemId()) {
            case R.id.navigation_status:
                fragment = new StatusGridFragment();
                bundle.putString("type", "status");
                break;
            case R.id.navigation_downloads:
                fragment = new StatusGridFragment();
                bundle.putString("type", "download");
                break;
            case R.id.navigation_my_download:
                fragment = new LinearSubCategoryFragment();
                bundle.putString("typeLayout", "Landscape");
                break;
            default:
                fragment = new ReferenceCodeFragment();
                break;
        }
        fragment.setArguments(bundle);
        // The entry's name is the title; a fragment that sets its own replaces it.
        toolbar.setTitle(item.getTitle());
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_main, fragment).commit();
    }
}
