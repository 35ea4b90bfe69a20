/*
 * Fills eight text views on the about screen with HTML from string resources, some formatted first
 * with extra resource strings or an entity argument, and turns web addresses in two of them into
 * clickable links.
 */
package com.zendevia.alarmlocation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;

public class AboutActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_layout);
		
		TextView text1 = (TextView) this.findViewById(R.id.first_text);
		text1.setText(Html.fromHtml(this.getString(R.string.text_about_1)));
		
		TextView text2 = (TextView) this.findViewById(R.id.second_text);
		// The three resource strings fill the placeholders of text_about_2, and the HTML is parsed
		// only after that.
		text2.setText(Html.fromHtml(String.format(this.getString(R.string.text_about_2), 
													this.getString(R.string.devide_f_1), 
													this.getString(R.string.devide_f_2), 
													this.getString(R.string.devide_f_3))));
		// Runs after setText because Linkify scans the text the view already holds.
		Linkify.addLinks(text2, Linkify.WEB_URLS);
		
		TextView text3 = (TextView) this.findViewById(R.id.thread_text);
		text3.setText(Html.fromHtml(this.getString(R.string.text_about_3)));
		
		TextView text4 = (TextView) this.findViewById(R.id.fours_text);
		text4.setText(Html.fromHtml(this.getString(R.string.text_about_4)));
		
		TextView text5 = (TextView) this.findViewById(R.id.fifth_text);
		// The "&nbsp" argument becomes a non-breaking space once fromHtml runs, so the formatted
		// text must be parsed as HTML after formatting, not before.
		text5.setText(Html.fromHtml(String.format(this.getString(R.string.text_about_5), "&nbsp")));
		
		TextView text6 = (TextView) this.findViewById(R.id.sex_text);
		// Follows the same format-then-parse order as the fifth text.
		text6.setText(Html.fromHtml(String.format(this.getString(R.string.text_about_6), "&nbsp")));
		
		TextView text7 = (TextView) this.findViewById(R.id.seventh_text);
		text7.setText(Html.fromHtml(this.getString(R.string.text_about_7)));
		
		TextView text8 = (TextView) this.findViewById(R.id.eighth_text);
		// The entity argument and a further resource string both fill placeholders before parsing,
		// and the result then gets web links.
		text8.setText(Html.fromHtml(String.format(this.getString(R.string.text_about_8), "&nbsp", this.getString(R.string.devide_f_4))));
		Linkify.addLinks(text8, Linkify.WEB_URLS);
	}
}
