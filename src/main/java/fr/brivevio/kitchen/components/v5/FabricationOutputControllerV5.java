/*
 * Output controller whose screen list always covers every screen number from 1 to 16.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

public class FabricationOutputControllerV5 extends BaseControllerV5 {

    @Override
    public void init(){
        super.init();
        this.getScreen();

    }

    @Override
    public void getScreen() {
        Utils.screens_numbers = new ArrayList<>();
        // The loop bounds give 16 entries, 1 through 16, and the set copy holds the same numbers
        // for lookups.
        for(int i=1; i<17;i++) {
            Utils.screens_numbers.add(i);
        }
        Utils.screens_set = new HashSet<>(Utils.screens_numbers);
    }
}
