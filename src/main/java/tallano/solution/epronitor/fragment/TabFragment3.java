package tallano.solution.epronitor.fragment;

/**
 * Charts the readings of energy node 3.
 */
public class TabFragment3 extends TabFragment1 {

    @Override
    protected int nodeIndex() {
        return 2;
    }
}
