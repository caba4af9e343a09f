package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.dao.ScreenDao;
import fr.brivevio.kitchen.entities.Screens;

/**
 * Finds or registers the screen rows (Screens) by name.
 */
public class ScreenService {

    private ScreenDao mScreenDao;

    public ScreenService() {
        this.mScreenDao = new ScreenDao();
    }

    public Screens getScreenName(String name) {
        return mScreenDao.getScreenName(name);
    }

    /**
     * Saves the new screen and returns it with its generated id.
     */
    public Screens addScreen(Screens screen) {
        mScreenDao.save(screen);
        return screen;
    }
}
