package com.zaldavo.applock;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.List;

public class PinPadController
{
	List enteredDigits = null;

	MyEditText display;
	
	int digitLimit;
  
	private View rootView;
  
	public PinPadController(Context context, View parent, List items, MyEditText passwordField, int digitCount)
	{
		rootView = parent;
		enteredDigits = items;
		display = passwordField;
		digitLimit = digitCount;
	}
  
	//Digit button click listener
	private void bindDigitButton(Button button, int number)
	{
		button.setOnClickListener(new DigitClickListener(this, number));
	}

	//Add a new digit to the list of pending digits
	final void addDigit(int number)
	{
		enteredDigits.add(number);
		
		int digitCount = enteredDigits.size();
		if (digitCount > 1)
		{
			//Get text of the edittext, replace with masked text, append the new digit
			display.setText(maskedDigits(digitCount-1) + number);
		}
		else
			//Just add the first digit to the edittext control
			display.setText("" + number);
      
		//Setup a timer to update the edittext to masked text
		Handler handler = new Handler();
        Runnable r = new DigitTextUpdater(this, digitCount);

        handler.postDelayed(r, 400);
	}

	//This is to generate a masked text with the number of digit length
	final String maskedDigits(int length)
	{
		String masked = "";
		
		for (int i=1; i<=length; i++)
			masked+="*";
		
		return masked;
	}

	//Bind the virtual key click listener to all required buttons
	public void bindButtons()
	{
		try
		{
			Button btn1 = (Button) rootView.findViewById(R.id.button1);
			Button btn2 = (Button) rootView.findViewById(R.id.button2);
			Button btn3 = (Button) rootView.findViewById(R.id.button3);
			Button btn4 = (Button) rootView.findViewById(R.id.button4);
			Button btn5 = (Button) rootView.findViewById(R.id.button5);
			Button btn6 = (Button) rootView.findViewById(R.id.button6);
			Button btn7 = (Button) rootView.findViewById(R.id.button7);
			Button btn8 = (Button) rootView.findViewById(R.id.button8);
			Button btn9 = (Button) rootView.findViewById(R.id.button9);
			Button btn0 = (Button) rootView.findViewById(R.id.button10);
			ImageButton btnEn = (ImageButton) rootView.findViewById(R.id.button11);
			ImageButton btnDel = (ImageButton) rootView.findViewById(R.id.button12);

			bindDigitButton(btn1, 1);
			bindDigitButton(btn2, 2);
			bindDigitButton(btn3, 3);
			bindDigitButton(btn4, 4);
			bindDigitButton(btn5, 5);
			bindDigitButton(btn6, 6);
			bindDigitButton(btn7, 7);
			bindDigitButton(btn8, 8);
			bindDigitButton(btn9, 9);
			bindDigitButton(btn0, 0);

			btnEn.setOnClickListener(new ModeSwitchListener(this));
		
			btnDel.setOnClickListener(new BackspaceListener(this));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
