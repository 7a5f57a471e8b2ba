package tallano.solution.epronitor.fragment;

/**
 * Charts the readings of energy node 4.
 */
public class TabFragment4 extends TabFragment1 {

    @Override
    protected int nodeIndex() {
        return 3;
    }
}
