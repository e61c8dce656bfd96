package com.dravavex.locationmap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravavex.locationmap.fragments.CreateNewGroupFragment;

/**
 * Hosts the new group screen; the fragment sets the title and closes this activity itself.
 */
public class GroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Added only on first creation. After a rotation the fragment manager restores it, and
        // adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CreateNewGroupFragment()).commit();
        }
    }
}
