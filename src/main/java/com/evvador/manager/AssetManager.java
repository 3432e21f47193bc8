package com.evvador.manager;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.R;
import com.evvador.asynctask.assets.GetAssetTask;
import com.evvador.datas.Asset;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.AlertView;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import java.util.List;

/**
 * Checks an asset (credit note) scanned as a payment: it must exist on the back office, not be on
 * the note already, not be used, and belong to this point of sale when it is private; an expired
 * one passes only when confirmed by an operator with the right (permission 17). A valid asset
 * becomes an asset payment of its amount, handed to onVerified.
 */
public abstract class AssetManager {

    private final AppCompatActivity ctx;

    public AssetManager(AppCompatActivity ctx) {
        this.ctx = ctx;
    }

    public void verify(List<Movement> payments, String serviceDate, String reference) {
        long idAsset = MovementConstant.getAsset(ctx).getId();
        for (Movement payment : payments) {
            if (payment.getPaymentMean().getId() == idAsset && reference.equals(payment.getComment())) {
                AlertView.showAlert(reference, ctx.getString(R.string.impossible_operation), ctx, null);
                return;
            }
        }
        new GetAssetTask(ctx, reference, Asset.TYPE_ASSET, false) {
            @Override
            public void onSuccess(Asset asset) {
                if (asset.isUsed()) {
                    AlertView.showAlert(reference, ctx.getString(R.string.asset_used), ctx, null);
                } else if (asset.getPrivacy() == 1 && asset.getPointOfSale() != MyApplication.getPointOfSaleInfos().getId()) {
                    AlertView.showAlert(reference, ctx.getString(R.string.asset_not_authorized), ctx, null);
                } else if (asset.isExpired(serviceDate)) {
                    AlertView.confirmAlert(R.string.accept, R.string.back, ctx.getString(R.string.error), ctx.getString(R.string.asset_expired), ctx, () -> {
                        PermissionManager.execute(ctx, 17, () -> accept(asset, serviceDate));
                        return null;
                    }, null);
                } else {
                    accept(asset, serviceDate);
                }
            }

            @Override
            public void onNotFound(String reference) {
                AlertView.showAlert(reference, ctx.getString(R.string.reference_not_find), ctx, null);
            }
        }.execute();
    }

    private void accept(Asset asset, String serviceDate) {
        onVerified(new Movement(1, 1, MovementConstant.getAsset(ctx), asset.getAmount(), Tools.now(), serviceDate, asset.getReference(),
                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null));
    }

    public abstract void onVerified(Movement movement);
}
