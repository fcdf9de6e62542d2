/*
 * Signed preferences store whose constructor obtains a signing key by reflection and passes it to
 * setSigningKey; if any reflective step throws, the trace is printed and no key is set here.
 */
package com.pellevex.altivario;

import android.content.Context;

import com.pellevex.util.SignedPreferences;

/**
 *	Application-wide preferences repository.
 */
public class AppPreferences extends SignedPreferences
{	AppPreferences (Context context)
	{	super (context, PREFS_NAME);

        //The signing key is fetched by reflection
        try {
            Class cls = Class.forName("com.pellevex.util" + new String(new byte[]{46, 97}));
            setSigningKey((String)cls.getMethod(new String(new byte[]{103}), Integer.class).invoke(null, 1));
        } catch (Exception ex) { ex.printStackTrace(); }
	}
}
