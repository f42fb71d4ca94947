/*
 * Backs a settings grid of 52 flower images, which are selectable cells for choosing the widget's
 * flower. Cells at or past minflowers + boostflowers in XWidgetProvider are shown as locked. Each
 * bound cell stores its position as its tag and uses this adapter as its click listener. onClick
 * reads that tag to either pick a flower or open a store page. Both click branches then save
 * settings through XWidgetProvider.dbp.putsett(), so the shared statics and the database stay in
 * step.
 */
package com.elsanix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One adapter instance serves as the listener for every cell, so onClick tells cells apart only by
 * the tag that getView sets.
 */
public class SettingsAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Used for inflating cells, reading drawable resources, starting the store activity and
	 * showing the toast.
	 */
	private Context mContext;

	public SettingsAdapter(Context c) 
	{ 
		mContext = c;
		// Overwrites the shared boostflowers each time an adapter is built, so the unlocked count
		// becomes minflowers + 10. For example, minflowers 5 unlocks positions 0 to 14 and locks
		// 15 to 51.
		XWidgetProvider.boostflowers = 10;
	}

	public int getCount()
	{
			// Must stay equal to the number of switch cases in getView.
			return 52;
	}

	/**
	 * Items and ids are not used; cells are identified only by the position stored in their tag.
	 */
	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position) { return 0; }

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a missing view is inflated. Content, tag and listener are set on every view, so a
		// recycled convertView shows this position.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cellcv, null);
		}
			TextView t = (TextView)convertView.findViewById(R.id.tcv);
			ImageView iv = (ImageView)convertView.findViewById(R.id.icv);

			// Same threshold test as onClick, so the locked label and the click behaviour agree.
			// With minflowers 3 and boostflowers 10, position 12 is unlocked and 13 is locked.
			if(position>=(XWidgetProvider.minflowers+XWidgetProvider.boostflowers))
			{
				// The text is read through the shared XWidgetProvider.mcontext rather than
				// mContext. That field is assigned in WidgetProvider.onUpdate.
				t.setText(XWidgetProvider.mcontext.getString(R.string.locked));
			}
			else t.setText("");

			// Position p shows drawable xflower(p+1), except position 0, which shows xflower. A
			// fresh bitmap is decoded on every bind, including binds of recycled views.
			switch (position)
			{
			case 0:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower,205));
					break;  
			case 1:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower2,205));  
					break;  
			case 2:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower3,205));  
					break; 
			case 3:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower4,205)); 
					break;  
			case 4:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower5,205));  
					break;  
			case 5:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower6,205));  
					break;  
			case 6:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower7,205)); 
					break;  
			case 7:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower8,205)); 
					break;  
			case 8:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower9,205));  
					break;  
			case 9:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower10,205)); 
					break;  
			case 10:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower11,205));  
					break;  
			case 11:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower12,205));  
					break;  
			case 12:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower13,205));  
					break;  
			case 13:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower14,205));  
					break;  
			case 14:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower15,205));  
					break;  
			case 15:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower16,205));  
					break;  
			case 16:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower17,205));  
					break;  
			case 17:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower18,205));  
					break;  
			case 18:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower19,205));  
					break;  
			case 19:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower20,205)); 
					break;  
			case 20:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower21,205));  
					break;  
			case 21:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower22,205));  
					break;  
			case 22:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower23,205));  
					break;  
			case 23:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower24,205));  
					break;  
			case 24:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower25,205));  
					break;  
			case 25:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower26,205));  
					break;  
			case 26:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower27,205));  
					break;  
			case 27:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower28,205));  
					break;  
			case 28:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower29,205));  
					break;  
			case 29:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower30,205));  
					break;  
			case 30:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower31,205));  
					break;  
			case 31:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower32,205));  
					break;  
			case 32:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower33,205));  
					break;  
			case 33:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower34,205));  
					break;  
			case 34:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower35,205));  
					break;  
			case 35:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower36,205)); 
					break;  
			case 36:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower37,205));  
					break;  
			case 37:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower38,205));  
					break;  
			case 38:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower39,205)); 
					break; 
			case 39:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower40,205));  
					break;  
			case 40:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower41,205));  
					break;  
			case 41:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower42,205));  
					break;  
			case 42:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower43,205));  
					break;  
			case 43:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower44,205));  
					break;  
			case 44:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower45,205));  
					break;  
			case 45:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower46,205));  
					break;  
			case 46:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower47,205));  
					break;  
			case 47:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower48,205));  
					break;  
			case 48:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower49,205));  
					break;  
			case 49:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower50,205));  
					break;  
			case 50:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower51,205));    
					break;  
			case 51:
					iv.setImageBitmap(DrawableBB.decode(mContext.getResources(),R.drawable.xflower52,205));    
					break; 
			}

			// The green border marks the current selection. The else branch resets recycled views
			// that were green for another position.
			if(position==XWidgetProvider.flowerimg)
			{
				convertView.findViewById(R.id.brd).setBackgroundColor(Color.parseColor("#008000"));  //green
			}
			else convertView.findViewById(R.id.brd).setBackgroundColor(Color.parseColor("#202020"));  //drkgray

			// Reset on every bind because a recycled view moves to a new position. onClick and the
			// border loop both rely on this tag.
			convertView.setTag(position);
			convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		// The tag is unboxed to int, so this is a numeric comparison against the same lock
		// threshold used in getView.
		if((int)(Integer)v.getTag()<(XWidgetProvider.minflowers+XWidgetProvider.boostflowers))
		{
			// The selection goes into shared state and is saved by putsett at the end of onClick.
			XWidgetProvider.flowerimg = (Integer)v.getTag();

			// Each child on screen is matched by its tag, the position it shows. Every border on
			// screen is repainted, so exactly one cell ends up green.
			for(int i=0;i<SettingsActivity.gv.getChildCount();i++)
			{
				// The left side is an int, so the Integer on the right is unboxed and compared by
				// value, not by reference.
				if((int)(Integer)v.getTag()==(Integer)SettingsActivity.gv.getChildAt(i).getTag())
					SettingsActivity.gv.getChildAt(i).findViewById(R.id.brd).setBackgroundColor(Color.parseColor("#008000"));  //green
				else
					SettingsActivity.gv.getChildAt(i).findViewById(R.id.brd).setBackgroundColor(Color.parseColor("#202020"));  //drkgray
			}
		}
		else
		{
			// Locked cell: asks the system to view the app's market details page. If no activity
			// can handle it, startActivity throws and a toast is shown instead.
			try
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=com.flowercalendar"));
				mContext.startActivity(i);
			} 
			catch(Exception err) 
			{
				Toast.makeText(mContext, R.string.nomarket, Toast.LENGTH_SHORT).show();
			}
		}

		// Runs after both branches, so settings are written even when a locked cell was tapped and
		// flowerimg did not change.
		XWidgetProvider.dbp.putsett();
	} 
}
