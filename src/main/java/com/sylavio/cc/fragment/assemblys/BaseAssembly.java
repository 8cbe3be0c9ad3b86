/*
 * Shared state for list-row assemblies. It holds the context, the lazily inflated root view that
 * subclasses store, and an optional label used as a prefix for analytics ids.
 */
package com.sylavio.cc.fragment.assemblys;

import android.content.Context;
import android.view.View;

public abstract class BaseAssembly implements UIAssemblys{
	 private View rootView;
	 private Context context;
	 private String label;
	 
	 public BaseAssembly(Context context){ this.context = context;}
	 public Context getContext(){ return context;}
	 
	 protected void setRootView(View rootView){ this.rootView = rootView;}
	 protected View getRootView(){return rootView;}
	 /**
	  * Valid only after setRootView, since the root is null before.
	  */
	 public View findViewById(int id){return rootView.findViewById(id);}
	 
	 public void setLabel(String label){this.label=label;}
	 /**
	  * A null label reads as empty, so prefixing never yields the text "null".
	  */
	 public String getLabel(){return label == null?"":label;}
}
