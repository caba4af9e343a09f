/*
 * Kitchen controller: runs the base initialisation, then calls getScreen.
 */
package fr.brivevio.kitchen.components.v5;

public class FabricationKitchenControllerV5 extends BaseControllerV5 {

    @Override
    public void init(){
        super.init();
        this.getScreen();

    }}
