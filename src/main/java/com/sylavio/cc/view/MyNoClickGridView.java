/*
 * A GridView that tells its item-click listener when a tap ended without an item click. A
 * MyOnItemClickListener sets the grid's clickInvalid flag from onItemClick. onTouchEvent clears
 * that flag on down and checks it on up or cancel.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class MyNoClickGridView extends GridView {
	private boolean clickInvalid = false;
	
	public MyNoClickGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyNoClickGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNoClickGridView(Context context) {
		super(context);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				clickInvalid = false;
			}
			break;
			// CANCEL counts like UP. The item click comes after UP, so a tap that ends on an item
			// is told by its position, not yet by the flag that onItemClick sets.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:{
				if(!clickInvalid && (ev.getAction() == MotionEvent.ACTION_CANCEL
						|| pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION)){
					// Only listeners of this type are told; a plain OnItemClickListener gets
					// nothing.
					if(getOnItemClickListener() instanceof MyOnItemClickListener){
						((MyOnItemClickListener)getOnItemClickListener()).onClickInvalid(MyNoClickGridView.this);
					}
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * An inner class, so it must be created from a grid instance, and its onItemClick sets that
	 * grid's flag. Subclasses overriding onItemClick need to call super to keep the flag and the
	 * VdsAgent call.
	 */
	public abstract class MyOnItemClickListener implements OnItemClickListener{
		
		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			clickInvalid = true;
		}
		
		public abstract void onClickInvalid(AdapterView<?> parent);
	}
}
