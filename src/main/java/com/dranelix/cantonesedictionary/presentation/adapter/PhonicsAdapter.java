package com.dranelix.cantonesedictionary.presentation.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranelix.cantonesedictionary.R;
import com.dranelix.cantonesedictionary.data.model.Phonic;
import com.dranelix.cantonesedictionary.data.model.SearchResult;

import java.util.ArrayList;

public class PhonicsAdapter extends RecyclerView.Adapter<PhonicsAdapter.PhonicsViewHolder> implements View.OnClickListener {

	private final ArrayList<Phonic> phonics;
	private AdapterCallback callback;
	/**
	 * Both the row count and binding read this result, or the given phonics while it is null, so one
	 * of them must be set before the list is shown.
	 */
	private SearchResult result;


	// Constructor

	public PhonicsAdapter(AdapterCallback callback) {
		phonics = null;
		// Starts with a fresh SearchResult so there is a result before setResult is called.
		result = new SearchResult();
		this.callback = callback;
	}

	public PhonicsAdapter(SearchResult result, AdapterCallback callback) {
		phonics = null;
		this.result = result;
		this.callback = callback;
	}

	public PhonicsAdapter(ArrayList<Phonic> phonics, AdapterCallback callback) {
		result = null;
		this.phonics = phonics;
		this.callback = callback;
	}

	@Override
	public PhonicsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		//LayoutInflater is used to inflate the custom layout
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_result, parent, false);
		PhonicsViewHolder viewHolder = new PhonicsViewHolder(v);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(PhonicsViewHolder holder, int position) {
		//		When scrolling back up, the view is repopulated
		//Set data
		Phonic phonic = (result != null ? result.getPhonics() : phonics).get(position);
		//Set phonic
		holder.text_phonic.setText(phonic.getPhonics());
		// A wrong phonic also falls in with the unknown type below, which hides words and
		// explanation.
		holder.wrongPhonic.setVisibility(phonic.detailType == Phonic.DETAIL_TYPE_WRONG_PHONIC ? View.VISIBLE : View.GONE);
		//Set homophone
		if (phonic.homophones.size() == 0) {
			//No homophones, so show nothing
			holder.text_homophone.setText("-");
		}
		else {
			holder.text_homophone.setText(phonic.getHomophones());
		}

		//Set details
		switch (phonic.detailType) {
			// Any other type changes no visibility, so the row keeps whatever a recycled holder
			// last showed.
			case Phonic.DETAIL_TYPE_UNKNOWN:
			case Phonic.DETAIL_TYPE_WRONG_PHONIC:
				//No words, explanation
				holder.wordContainer.setVisibility(View.GONE);
				holder.explanationContainer.setVisibility(View.GONE);
				break;
			case Phonic.DETAIL_TYPE_EXAMPLE_WORD:
				//Show words
				holder.wordContainer.setVisibility(View.VISIBLE);
				holder.explanationContainer.setVisibility(View.GONE);
				holder.text_word.setText(phonic.getWords());
				break;
			case Phonic.DETAIL_TYPE_WORD_CATEGORY:
				//Show explanation
				holder.wordContainer.setVisibility(View.GONE);
				holder.explanationContainer.setVisibility(View.VISIBLE);
				holder.text_explanation.setText(phonic.getExplanation());
				break;
		}

		// The tag hands the phonic to onClick, and the adapter itself listens to every row's
		// button.
		holder.btnVoice.setTag(phonic);
		holder.btnVoice.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return (result != null ? result.getPhonics() : phonics).size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	// Static inner class to initialize the views of rows
	public static class PhonicsViewHolder extends RecyclerView.ViewHolder {

		CardView cv;
		TextView text_phonic;
		TextView wrongPhonic;
		Button btnVoice;
		LinearLayout wordContainer;
		TextView text_word;
		LinearLayout explanationContainer;
		TextView text_explanation;
		LinearLayout homophoneContainer;
		TextView text_homophone;

		/**
		 * Views are looked up by id in list_item_search_result; a missing id leaves the field
		 * null, and binding then fails.
		 */
		PhonicsViewHolder(View itemView) {
			super(itemView);
			cv = (CardView) itemView.findViewById(R.id.phonic_card);
			text_phonic = (TextView) itemView.findViewById(R.id.phonic);
			wrongPhonic = (TextView) itemView.findViewById(R.id.wrong_phonic);
			btnVoice = (Button) itemView.findViewById(R.id.btn_voice);
			wordContainer = (LinearLayout) itemView.findViewById(R.id.words_container);
			text_word = (TextView) itemView.findViewById(R.id.words);
			explanationContainer = (LinearLayout) itemView.findViewById(R.id.explanation_container);
			text_explanation = (TextView) itemView.findViewById(R.id.explanation);
			homophoneContainer = (LinearLayout) itemView.findViewById(R.id.homophones_container);
			text_homophone = (TextView) itemView.findViewById(R.id.homophones);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the voice button is handled, and clicks from any other id are ignored.
		switch (v.getId()) {
			case R.id.btn_voice:
				callback.onClick_voiceBtn((Phonic) v.getTag());
				break;
		}
	}


	/**
	 * Only swaps the data; the caller must notify the adapter so that rows and count refresh.
	 */
	public void setResult(SearchResult result) {
		this.result = result;
	}

	public interface AdapterCallback {
		void onClick_voiceBtn(Phonic phonic);
	}

}
