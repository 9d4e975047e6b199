/*
 * Starts the app at AssetLoadScene and makes Back reload the current page, because super is never
 * called.
 */
package com.FenraDor.GhostHuntingKit2;

import app.engine.Screen;
import app.main.MainActivity;

public class SGK2 extends MainActivity{

    @Override
    public Screen getInitScreen() {
        return new AssetLoadScene(this);
    }

    @Override
    public void onBackPressed() { getPage().load();}

}
