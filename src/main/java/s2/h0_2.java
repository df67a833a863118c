package s2;

public final class h0_2 implements o0.p_2, o0.k_2 {
    public final int kind;
    public final l0.x0_2 params;

    public h0_2(l0.x0_2 params, int kind) {
        this.kind = kind;
        this.params = params;
    }

    @Override
    public void a(Object o) {
        // Both branches notify the listener the same way, with the stored params.
        switch (this.kind) {
            case 0: {
                ((l0.b1_2) o).onPlaybackParametersChanged(this.params);
                break;
            }
            default: {
                ((l0.b1_2) o).onPlaybackParametersChanged(this.params);
                break;
            }
        }
    }

    /**
     * Passes the stored params to d on the given l4_2.
     */
    @Override
    public void accept(Object o) {
        ((l4_2) o).d(this.params);
    }
}
