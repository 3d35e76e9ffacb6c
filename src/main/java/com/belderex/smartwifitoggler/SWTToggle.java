/*
 * A custom toggle row that inflates swt_toggle into itself and shows the onText or offText label
 * read from the SWTOptions attributes. The indicator strip turns blue when the toggle is checked
 * and enabled, and shows the shadow colour otherwise. setEnabled and setChecked together decide
 * these colours. A click flips the state first and then hands the click to any listener set from
 * outside.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SWTToggle
  extends RelativeLayout
  implements View.OnClickListener
{
    private TextView textView;
  private View valueView;
  private String onText;
  private String offText;
  private ImageView imageView;
  private boolean checked;
  View.OnClickListener clickListener = null;
  LinearLayout indicator = null;
  
  public SWTToggle(Context context)
  {
    this(context, null);
  }
  
  public SWTToggle(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    // The attributes are copied into fields here because the TypedArray is recycled right after
    // and must not be used again.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SWTOptions, 0, 0);
    onText = a.getString(R.styleable.SWTOptions_onText);
    offText = a.getString(R.styleable.SWTOptions_offText);
    checked = a.getBoolean(R.styleable.SWTOptions_checked, false);
    a.recycle();
    
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflation must come before the lookups below, because setEnabled and setChecked need
    // textView and indicator to exist.
    inflater.inflate(R.layout.swt_toggle, this, true);
    
    indicator = ((LinearLayout)findViewById(R.id.indicator));
    textView = ((TextView)findViewById(R.id.text));
    setEnabled(true);
    setChecked(checked);
    setOnClickListener(this);
  }
  
  // The view stays its own click handler and forwards clicks to the given listener.
  public void setOnClickListener(View.OnClickListener lis)
  {
    super.setOnClickListener(this);
    // Skips the view itself, since forwarding a click to its own onClick would call that method
    // again and again.
    if (lis != this) {
      clickListener = lis;
    }
  }
  
  public void setChecked(boolean value)
  {
    checked = value;
    if (checked)
    {
      textView.setText(onText);
      // While disabled, the indicator keeps the shadow colour set by setEnabled(false), and only
      // the label changes.
      if (isEnabled()) {
        indicator.setBackgroundColor(getResources().getColor(R.color.ics_blue_pressed));
      }
    }
    else
    {
      textView.setText(offText);
      if (isEnabled()) {
        indicator.setBackgroundColor(getResources().getColor(R.color.shadow));
      }
    }
  }
  
  public void setEnabled(boolean state)
  {
    super.setEnabled(state);
    if (!state)
    {
      textView.setTextColor(getResources().getColor(R.color.shadow));
      indicator.setBackgroundColor(getResources().getColor(R.color.shadow));
    }
    else
    {
      textView.setTextColor(getResources().getColor(android.R.color.black));
      // Re-enabling restores the indicator colour from the current checked state.
      if (checked) {
        indicator.setBackgroundColor(getResources().getColor(R.color.ics_blue_pressed));
      } else {
        indicator.setBackgroundColor(getResources().getColor(R.color.shadow));
      }
    }
  }
  
  public boolean isChecked()
  {
    return checked;
  }
  
  public void toggle()
  {
    setChecked(!checked);
  }
  
  public void setValueColor(int color)
  {
    valueView.setBackgroundColor(color);
  }
  
  public void setImageVisible(boolean visible)
  {
    // A hidden image is GONE, so it takes no layout space.
    imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View view) {
      // The state flips before the listener runs, so isChecked inside the listener already returns
      // the new value.
      toggle();
      if (clickListener != null)
          clickListener.onClick(view);

  }
}
