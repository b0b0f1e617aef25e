/*
 * Shows up to twenty quick words from MoLiaoRepository in a list and reloads the whole list after
 * each add or delete. Tapping a row sends its text through the host listener and closes the
 * dialog. Tapping a row's delete icon removes that word and reloads. The add button stores the
 * trimmed input as a custom word. The host activity is captured in onAttach and must implement the
 * listener interface.
 */
package com.evdarex.sliao.ui.message.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoQuickWordsListBean;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.qingheapp.live.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The quick words: the user's own words first, then suggested ones. A tap sends the word through
 * the host (UserOftenWordDialogListener); own words can be added and removed.
 */
public class UserOftenWordDialog extends DialogFragment {
    /**
     * Passed to getQuickWords as the number of words to request.
     */
    private static final int WORDS_COUNT = 20;

    private UserOftenWordDialogListener mListener;
    private BaseQuickAdapter<MoLiaoQuickWordsListBean.ItemBean, BaseViewHolder> mAdapter;

    public static UserOftenWordDialog newInstance() {
        return new UserOftenWordDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host lacks UserOftenWordDialogListener.
        mListener = (UserOftenWordDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.chat_dialog_often_word, null);
        RecyclerView wordsRV = view.findViewById(R.id.rv_words);
        EditText wordET = view.findViewById(R.id.et_word);
        wordsRV.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new BaseQuickAdapter<MoLiaoQuickWordsListBean.ItemBean, BaseViewHolder>(R.layout.chat_item_often_word) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, MoLiaoQuickWordsListBean.ItemBean item) {
                holder.setText(R.id.tv_word, item.getWords());
                // The delete icon is gone for non-custom words, so only custom words offer
                // deletion.
                holder.setGone(R.id.iv_delete, !item.isCustom());
            }
        };
        // The adapter library fires the child click listener only for ids registered here; without
        // this line the delete listener below never runs.
        mAdapter.addChildClickViewIds(R.id.iv_delete);
        mAdapter.setOnItemClickListener((adapter, v, position) -> {
            mListener.sendQuickWord(mAdapter.getItem(position).getWords());
            dismiss();
        });
        mAdapter.setOnItemChildClickListener((adapter, v, position) -> {
            // The word is removed and then the list is fetched again rather than edited in place,
            // so the rows shown are the repository's.
            MoLiaoRepository.getInstance().removeCustomQuickWords(mAdapter.getItem(position).getWords());
            loadWords();
        });
        wordsRV.setAdapter(mAdapter);
        view.findViewById(R.id.btn_add).setOnClickListener((ThrottleClickListener) v -> {
            String word = wordET.getText().toString().trim();
            // Blank or whitespace-only input is ignored without a message.
            if (TextUtils.isEmpty(word)) {
                return;
            }
            // A false result keeps the text in the field and shows the failure toast; true clears
            // the field and fetches the list again.
            if (MoLiaoRepository.getInstance().addCustomQuickWords(word)) {
                wordET.setText("");
                loadWords();
            } else {
                CentralHub.getService(IToast.class).toastInfo(R.string.chat_often_word_add_failed);
            }
        });
        loadWords();
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    private void loadWords() {
        // Results are delivered on the main thread and dropped once the fragment reaches
        // ON_DESTROY. setList replaces all rows, and a failure only shows a toast, leaving the old
        // rows in place.
        MoLiaoRepository.getInstance().getQuickWords(WORDS_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> mAdapter.setList(bean.getWords()), CentralHub.getService(IToast.class)::toastThrowable);
    }

    public interface UserOftenWordDialogListener {
        void sendQuickWord(String value);
    }
}
