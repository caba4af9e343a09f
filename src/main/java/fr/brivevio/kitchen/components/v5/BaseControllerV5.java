/*
 * AbstractController subclass whose init does nothing.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.controllers.AbstractController;

public class BaseControllerV5 extends AbstractController {
    @Override
    public void init() {

    }
}
