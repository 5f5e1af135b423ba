/*
 * Stand-in for the media library's database provider. The cache stand-in keeps no index, so it
 * holds no database: callers only construct it.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseProvider {
    public DatabaseProvider(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    }
}
