/*
 * Empty AppCompatActivity subclass; it adds no fields or behaviour.
 */
package com.pd.td.activities;

import android.support.v7.app.AppCompatActivity;

public class BaseThemedActivity extends AppCompatActivity{
}
