/*
 * Wraps a parsed data tree and answers lookups against its `data` children by attribute. `find`
 * and `search` build a path of the form data[@attr="value"] and pass it to the tree's `search`.
 * `getArray` reads one field from every direct child. `createAdapter` takes a one-time snapshot of
 * the `key` and `locale` fields so an Android list or spinner can show them.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;

import java.io.InputStream;

/**
 * 持有一个DataContext对象，提供对该对象的封装。
 */
public class NamedData implements IApp.INamedData {

	private IDataContext dc_ = null;

	/**
	 * 私有构造函数，用于内部基于已有的DataContext对象构造时使用。
	 * @param dc 用于构造的DataContext对象
	 */
	private NamedData( IDataContext dc ) {
		// The wrapped context is kept as given, so a result returned by `search` reads the same
		// sub-tree.
		dc_ = dc;
	}

	public NamedData( InputStream stream ) {
		dc_ = DataContextBuilder.newXmlDomDC( stream );
	}

	public IApp.INamedData.IAdapter createAdapter( Context context )  {
		return new NamedDataAdapter( context, this );
	}

	public String find( String key, String field ) {
		String path = "data[@key=\"";
		path += key;
		path += "\"]";

		IDataContext child = dc_.search( path );
		if ( child == null ) {
			return "";
		}

		return child.getChild(0).getValue( field );
	}

	/**
	 * Returns null, not an empty array, when there are no children; callers must check for null.
	 */
	public String[] getArray( String field ) {
		String[] a = null;

		int count = dc_.getChildCount();
		if ( count == 0 ) {
			return a;
		}

		// Entry i matches child i, so two calls on the same data with different fields give arrays
		// of equal length that line up by index.
		a = new String[ count ];
		for ( int i = 0; i < count; ++i ) {
			IDataContext child = dc_.getChild(i);
			a[ i ] = child.getValue( field );
		}
		return a;
	}

	/**
	 * Returns null when nothing matches; otherwise it returns a new wrapper over the matched
	 * sub-context, which can be searched further.
	 */
	public IApp.INamedData search( String condition, String value ) {
		String path = "data[@";
		path += condition;
		path += "=\"";
		path +=value;
		path += "\"]";

		IDataContext dc = dc_.search( path );
		if ( dc == null ) {
			return null;
		}

		return new NamedData( dc );
	}

	/**
	 * Serves matching `key` and `locale` pairs by index; `keys_[i]` and `values_[i]` come from the
	 * same child.
	 */
	class NamedDataAdapter implements IApp.INamedData.IAdapter {

		public NamedDataAdapter( Context context, NamedData namedData ) {
			context_ = context;
			namedData_ = namedData;

			// Keys and values are read once here, so later changes to the data are not seen. Both
			// arrays are empty when the data has no children.
			keys_ = namedData_.getArray( "key" );
			values_ = namedData_.getArray( "locale" );
			if ( keys_ == null ) {
				keys_ = new String[ 0 ];
			}
			if ( values_ == null ) {
				values_ = new String[ 0 ];
			}
		}

		/**
		 * The match ignores case; when no key matches it returns 0, which is also the index of the
		 * first entry.
		 */
		public int findKey( String key ) {
			 for ( int i = 0, count = keys_.length; i < count; ++i ) {
				 if ( keys_[ i ].equalsIgnoreCase( key ) ) {
					 return i;
				 }
			 }

			 return 0;
		}

		/**
		 * The match ignores case; unlike `findKey`, it returns -1 when nothing matches.
		 */
		public int findValue( String value ) {
			 for ( int i = 0, count = values_.length; i < count; ++i ) {
				 if ( values_[ i ].equalsIgnoreCase( value ) ) {
					 return i;
				 }
			 }

			 return -1;
		 }

		/**
		 * Creates the adapter on first use and returns that same instance on every later call.
		 */
		public BaseAdapter getBase() {
			if ( internalAdapter_ == null ) {
				internalAdapter_ = new InternalAdapter();
			}

			return internalAdapter_;
		}

		public String getKey( int index )  {
			return keys_[ index ];
		}

		public String getValue( int index ) {
			return values_[ index ];
		}

		class InternalAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				// Counts by `keys_` and reads items from `values_`; the constructor fills both
				// from the same children, so they have the same length.
				return keys_.length;
			}

			@Override
			public Object getItem( int index ) {
				return values_[index];
			}

			@Override
			public long getItemId( int index ) {
				// Every row reports id 0.
				return 0L;
			}

			@Override
			public View getView( int index, View view, ViewGroup viewGroup ) {
				String value = values_[ index ];
				TextView textView;
				// A new view is inflated on every call: the plain spinner layout when no view is
				// passed in, and the dropdown layout when a recycled view is passed in.
				if ( view == null )
				{	LayoutInflater inflater = LayoutInflater.from( context_ );
					textView = (TextView)inflater.inflate( android.R.layout.simple_spinner_item, viewGroup, false );
				}
				else
				{	LayoutInflater inflater = LayoutInflater.from( context_ );
					textView = (TextView)inflater.inflate( android.R.layout.simple_spinner_dropdown_item, viewGroup, false );
				}

				textView.setText( value );
				return textView;
			}
		};

		private Context context_ = null;
		private NamedData namedData_ = null;
		private InternalAdapter internalAdapter_ = null;
		private String[] keys_ = null;
		private String[] values_ = null;
	};
}
