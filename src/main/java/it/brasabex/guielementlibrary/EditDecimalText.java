package it.brasabex.guielementlibrary;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.guielementlibrary.utils.DigitUtils;

/**
 * Text field for a decimal number: it takes digits and the decimal separator of the device's
 * locale (the one String.format writes), and asks for the numeric keyboard.
 */
public class EditDecimalText extends AppCompatEditText {

    public EditDecimalText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(DigitsKeyListener.getInstance("0123456789" + DigitUtils.getDecimalCharSeparator()));
        // setKeyListener chose the input type from the listener; ask for the number pad again.
        setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
