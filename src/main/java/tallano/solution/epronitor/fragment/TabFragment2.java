package tallano.solution.epronitor.fragment;

/**
 * Charts the readings of energy node 2.
 */
public class TabFragment2 extends TabFragment1 {

    @Override
    protected int nodeIndex() {
        return 1;
    }
}
