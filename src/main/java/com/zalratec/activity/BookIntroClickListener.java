package com.zalratec.activity;

import android.view.View;

/**
 * Reloads the book intro.
 */
class BookIntroClickListener implements View.OnClickListener {

	final BookIntroPage activity;
	
	BookIntroClickListener(BookIntroPage activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.loadBookIntro();		
	}
	
}
