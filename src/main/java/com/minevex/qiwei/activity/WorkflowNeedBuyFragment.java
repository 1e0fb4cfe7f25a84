/*
 * Lets the user start a purchase flow for one of the corps that the local contact store reports as
 * having buy power. onResume reloads that corp list and shows the buy button only when the list is
 * non-empty. A button click reloads the list, picks a corp directly or through a dialog, and
 * launches BuyFlowActivity for a result. The returned result code is written to the shared reg
 * provider as the need_update_fragments flag, using the provider that onResume stored.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.CircleCorpAdapter;
import com.minevex.qiwei.adapter.models.CircleCorp;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class WorkflowNeedBuyFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Corps with buy power as loaded in onResume; used only to decide the button's visibility,
     * while onClick reloads its own list.
     */
    private List<Corp> buyCorps;
    /**
     * Inflated layout kept so onResume can look up the buy button again on every resume.
     */
    private View rootView;
    /**
     * Request code passed to startActivityForResult in sureCorp and checked in onActivityResult to
     * recognise the purchase result.
     */
    public final static int RC_BUY = 1034;
    /**
     * Assigned in onResume and read in onActivityResult, so writing the update flag depends on
     * onResume having run first.
     */
    RegProvider regProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View workflowNeedBuyView = inflater.inflate(R.layout.workflow_need_buy,
                container, false);
        rootView = workflowNeedBuyView;

        View buyButton = rootView.findViewById(R.id.buyButton);
        buyButton.setOnClickListener(this);
        return workflowNeedBuyView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            regProvider = ProviderFactory.getRegProvider();
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            buyCorps = contactAO.getCorpListHaveBuyPower();
            // Hides the button when no corp can buy, so onClick is normally reached with at least
            // one corp available.
            if (buyCorps.size() > 0) {
                View buyButton = rootView
                        .findViewById(R.id.buyButton);
                buyButton.setVisibility(View.VISIBLE);
            } else {
                View buyButton = rootView
                        .findViewById(R.id.buyButton);
                buyButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Purchasing needs the network; without it only a toast is shown and no corp list is
        // loaded.
        if (Tools.isNetworkAvailable()) {
            final ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            final List<Corp> corpList = (ArrayList<Corp>) contactAO
                    .getCorpListHaveBuyPower();
            // A single corp skips the picker. Otherwise the tapped row index is used directly as
            // an index into corpList, which works because showCorpSelectDialog builds its rows in
            // the same order.
            if (corpList.size() == 1) {
                sureCorp(corpList.get(0));
            } else {
                showCorpSelectDialog(corpList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sureCorp(corpList.get(which));
                    }
                });
            }
        } else {
            Toast.makeText(getActivity(), R.string.msg_bad_net,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps each corp in a CircleCorp in list order, so row position equals corpList position; the
     * given listener receives row taps and the negative button only dismisses.
     */
    private void showCorpSelectDialog(List<Corp> corpList,
            DialogInterface.OnClickListener clicklistener) {
        List<CircleCorp> circleCorp = new ArrayList<CircleCorp>();
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(getString(R.string.select_corp_text));
        for (Corp corp : corpList) {
            CircleCorp circorp = new CircleCorp();
            circorp.setCorp(corp);
            circleCorp.add(circorp);
        }
        final CircleCorpAdapter arrayAdapter = new CircleCorpAdapter(
                getActivity(), R.layout.circle_corp_item, circleCorp);
        builderSingle.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.setAdapter(arrayAdapter, clicklistener);
        builderSingle.show();
    }

    /**
     * Passes only the corp id to BuyFlowActivity and waits for its result under RC_BUY.
     */
    private void sureCorp(final Corp tCorp) {
        Bundle bundle = new Bundle();
        bundle.putString(BuyFlowActivity.ACTION_EXTRA_CORP_ID, tCorp.getCorpId());
        Intent intent = new Intent();
        intent.setClass(getActivity(), BuyFlowActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_BUY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("resultCode", String.valueOf(resultCode));

        if (requestCode == RC_BUY) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK stores 1 and any other result code, including a cancel, stores 0, so
                // the flag reflects only the latest purchase attempt.
                regProvider.setLong("need_update_fragments", 1);
            } else {
                regProvider.setLong("need_update_fragments", 0);
            }
        }
    }

}
