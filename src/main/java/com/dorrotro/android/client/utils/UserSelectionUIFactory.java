/*
 * Holds one process-wide, replaceable factory for UserSelectionUI objects; getInstance installs a
 * default that produces DefaultUserSelectionUI when none is set, and setInstance swaps in another
 * factory.
 */
package com.dorrotro.android.client.utils;

import com.dorrotro.android.client.core.DefaultUserSelectionUI;

public abstract class UserSelectionUIFactory {

    public static UserSelectionUIFactory instance;

    public static UserSelectionUIFactory getInstance() {

        // Setting the instance to null makes the next call install the default again.
        if (instance == null) {
            setInstance(new UserSelectionUIFactory() {

                @Override
                public UserSelectionUI createUserSelectionUIInstance() {

                    return new DefaultUserSelectionUI();
                }
            });
        }

        return instance;
    }

    public static void setInstance(UserSelectionUIFactory instance) {

        synchronized (UserSelectionUIFactory.class) {

            UserSelectionUIFactory.instance = instance;
        }
    }

    public abstract UserSelectionUI createUserSelectionUIInstance();

}
