/*
 * Click handler that passes the held ConnectionManager to Main2.openGetPro when its view is
 * clicked.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class ConnectionManagerClickListener2 implements View.OnClickListener
{
    final ConnectionManager manager;

    ConnectionManagerClickListener2(ConnectionManager manager)
    {
        this.manager = manager;
    }

    public void onClick(View view)
    {
        Main2.openGetPro(manager);
    }
}
