/*
 * Stand-in for the media library's bitmap loaders: the loader chain a session is built with.
 * Nothing loads artwork here, so each loader is only its constructor.
 */
package unnamed;

import android.content.Context;

import com.google.common.primitives.ImmutableIntArray;

public interface BitmapLoader {
    final class Builder {
        public int maximumOutputDimension;

        public Builder(Context context) {
        }
    }

    final class DataSourceLoader implements BitmapLoader {
        public DataSourceLoader(Builder builder) {
        }
    }

    final class SizeLimited implements BitmapLoader {
        public SizeLimited(BitmapLoader loader, int maxSize) {
        }
    }

    final class SizeAvoiding implements BitmapLoader {
        public SizeAvoiding(BitmapLoader loader, ImmutableIntArray sizesToAvoid) {
        }
    }

    final class Cached implements BitmapLoader {
        public Cached(BitmapLoader loader) {
        }
    }
}
