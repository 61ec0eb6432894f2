/*
 * An empty AppCompat activity that adds nothing to its base class.
 */
package com.fw.basemodules.animal;

import android.support.v7.app.AppCompatActivity;

public class RecentTasksActivity extends AppCompatActivity {
}
