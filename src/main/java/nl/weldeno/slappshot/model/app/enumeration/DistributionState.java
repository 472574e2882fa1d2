package nl.weldeno.slappshot.model.app.enumeration;

import nl.weldeno.slappshot.R;

/**
 * How far a match form change has come on its way to the server, in order: nothing to send,
 * waiting, queued, sent, processed, failed, or in conflict with the server's values.
 */
public enum DistributionState {
    NONE(0, R.drawable.distributed_state_none),
    PENDING(1, R.drawable.distributed_state_pending),
    ENQUEUED(2, R.drawable.distributed_state_enqueued),
    DISTRIBUTED(3, R.drawable.distributed_state_distributed),
    PROCESSED(4, R.drawable.distributed_state_processed),
    FAILED(5, R.drawable.distributed_state_failed),
    CONFLICT(6, R.drawable.distributed_state_conflict);

    private final int order;
    private final int drawableId;

    DistributionState(int order, int drawableId) {
        this.order = order;
        this.drawableId = drawableId;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The state icon, for example R.drawable.distributed_state_pending for PENDING.
     */
    public int getDrawableId() {
        return drawableId;
    }
}
