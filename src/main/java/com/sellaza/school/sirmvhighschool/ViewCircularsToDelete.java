package com.sellaza.school.sirmvhighschool;

import androidx.appcompat.app.AppCompatActivity;

/** Stand-in for a screen of the larger app that these screens open; it is not rebuilt here. */
public class ViewCircularsToDelete extends AppCompatActivity {
}
