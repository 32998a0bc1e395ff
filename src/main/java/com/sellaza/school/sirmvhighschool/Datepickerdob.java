package com.sellaza.school.sirmvhighschool;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog, preset to today. The picked date goes to the activity, which implements
 * OnDateChangeListenerInterface, as text in the form dd-MM-yyyy.
 */
public class Datepickerdob extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public interface OnDateChangeListenerInterface {
        void onDateChangeListenerr(String str);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(requireActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ((OnDateChangeListenerInterface) requireActivity()).onDateChangeListenerr(
                String.format(Locale.US, "%02d-%02d-%04d", dayOfMonth, month + 1, year));
    }
}
