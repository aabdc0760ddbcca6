/*
 * Summarizes a room's outline as counts of openings, columns and grid marks, overall and relative
 * sizes, and a text encoding of its idle segment list, then writes these values into an XML
 * document. CollectFeature and MakeIdleString fill the counters and m_sSegString from the same
 * SegPair list. ReadIdleString parses m_sSegString back into SegPair entries, Set copies every
 * field from another feature, and saveXoc stores the fields, except the use count and feature key,
 * under an asset template.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;

import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class GRoomFeature {
	short			m_nVersion			= 3;										// 结构版本号
	short			m_nType				= 0x41;										// 房间分类
	float			m_fArea				= 0;										// 房间面积
	int				m_nNumUsed;														// 房间使用次数
	short			m_nNumGrid;														// 网格数量
	short			m_nNumColu;														// 柱子数量
	short			m_nNumDoor;														// 门数量
	short			m_nNumWin;														// 窗数量
	short			m_nNumCorWin;													// 转角窗数量
	short			m_nNumProWin;													// 阳台门窗数量
	short			m_nNumWall;														// 墙线段数量
	short			m_nNumDWinStep		= 1;										// 门窗台阶正的
	short			m_nDWinStepScale	= 1;										// 门窗台阶比例
	float			m_fMaxIdleLen;													// 最大空闲线段的长度
	float			m_fWidth			= 0;										// 房间宽度
	float			m_fHeight			= 0;										// 房间高度
	float[ ]		m_ptStart			= new float[ 2 ];							// 房间起点坐标 
	float			m_fAngleStart;													// 房间起点角度

	// 跟楼层内房间相对尺寸
	float			m_fRelateWidth;
	float			m_fRelateHeight;
	float			m_fRelateArea;

	/**
	 * Holds a header "-99,count;" followed by "type,length;" entries; MakeIdleString writes it and
	 * ReadIdleString parses it.
	 */
	String			m_sSegString		= null;										// 长线段序列
	String			m_sFeatureKey		= null;										// 徽章描述特征

	/**
	 * Starts both strings empty rather than null, so ReadIdleString's isEmpty check and saveXoc
	 * always have a string to work with.
	 */
	GRoomFeature( ) {
		m_sSegString = new String( );
		m_sFeatureKey = new String( );
	}

	/**
	 * Recounts columns (type 31), grid marks (41), windows (0, 6 and 7, with 6 also counted as a
	 * balcony window) and doors (any other type from 1 to 10); type 8 and types outside these
	 * values add nothing. Corner window and wall counts are not reset here, so they keep their
	 * earlier values.
	 */
	void CollectFeature( ArrayList < SegPair > poIdl ) {
		m_nNumGrid = m_nNumColu = m_nNumDoor = m_nNumWin = m_nNumProWin = 0;
		for ( int i = 0; i < poIdl.size( ); i++ ) {
			SegPair sp = poIdl.get( i );
			if ( sp.type == 31 ) {
				m_nNumColu++;
			} else if ( sp.type == 41 ) {
				m_nNumGrid++;
			} else if ( sp.type == 8 ) {
				// 类型8不计数
			} else if ( sp.type == 0 || sp.type == 6 || sp.type == 7 || sp.type == 8 ) {
				m_nNumWin++;
				if ( sp.type == 6 )
					m_nNumProWin++;
			} else if ( sp.type > 0 && sp.type <= 10 ) {
				m_nNumDoor++;
			}
		}
	}

	/**
	 * Writes a header "-99,n;" and then "type,length;" for each entry, where n counts the entries
	 * before the first one with a type above 30, less a leading -99 entry, which is also left out
	 * of the body. Example: types -99, 1, 0, 31 with lengths 0, 500, 800, 300 give n = 3 - 1 = 2
	 * and "-99,2;1,500;0,800;31,300;". An empty list leaves the string empty.
	 */
	void MakeIdleString( ArrayList < SegPair > poIdl ) {
		m_sSegString = "";
		int vp = poIdl.size( ), start = 0;
		if ( vp == 0 )
			return;
		for ( int i = 0; i < vp; i++ ) {
			if ( poIdl.get( i ).type > 30 ) {
				vp = i;
				break;
			}
		}
		if ( poIdl.get( 0 ).type == -99 ) {
			vp--;
			start = 1;
		}

		m_sSegString = String.format( "-99,%d;", vp );
		// Entries with a type above 30 are still written after the counted ones; only the header
		// count stops before them.
		for ( int i = start; i < poIdl.size( ); i++ ) {
			SegPair sp = poIdl.get( i );
			String format = String.format( "%d,%d;", sp.type, sp.length );
			m_sSegString = m_sSegString + format;
		}
	}

	/**
	 * Appends to poIdl without clearing it: first the header pair (-99, count), then each
	 * following type/length pair. Parsing stops when the first type is not -99 or when the header
	 * count is 0. A non-numeric field throws NumberFormatException, and an entry without a comma
	 * fails when sp[1] is read.
	 */
	void ReadIdleString( ArrayList < SegPair > poIdl ) {
		String[ ] seg = m_sSegString.split( ";" );
		// Splitting an empty string yields one empty element, so the isEmpty check is what stops
		// an unset string.
		if ( seg.length == 0 || m_sSegString.isEmpty( ) )
			return;

		for ( int i = 0; i < seg.length; i++ ) {
			String str = seg[ i ];
			String[ ] sp = str.split( "," );

			if ( sp.length == 0 )
				return;

			Integer type = Integer.valueOf( sp[ 0 ] );
			if ( i == 0 && type != -99 )
				return;

			Integer id = Integer.valueOf( sp[ 1 ] );
			poIdl.add( new SegPair( type, id ) );

			if ( i == 0 && id == 0 )
				return;
		}
	}

	/**
	 * The start point is copied element by element, so the two features keep separate arrays; the
	 * immutable strings are shared by reference.
	 */
	void Set( GRoomFeature prm ) {
		m_nVersion = prm.m_nVersion;
		m_nType = prm.m_nType;
		m_fArea = prm.m_fArea;
		m_nNumUsed = prm.m_nNumUsed;
		m_nNumGrid = prm.m_nNumGrid;
		m_nNumColu = prm.m_nNumColu;

		m_nNumDoor = prm.m_nNumDoor;
		m_nNumWin = prm.m_nNumWin;
		m_nNumCorWin = prm.m_nNumCorWin;
		m_nNumProWin = prm.m_nNumProWin;
		m_nNumWall = prm.m_nNumWall;
		m_nNumDWinStep = prm.m_nNumDWinStep;
		m_nDWinStepScale = prm.m_nDWinStepScale;
		m_fMaxIdleLen = prm.m_fMaxIdleLen;
		m_sSegString = prm.m_sSegString;
		m_sFeatureKey = prm.m_sFeatureKey;

		m_fWidth = prm.m_fWidth;
		m_fHeight = prm.m_fHeight;
		m_ptStart[ 0 ] = prm.m_ptStart[ 0 ];
		m_ptStart[ 1 ] = prm.m_ptStart[ 1 ];
		m_fAngleStart = prm.m_fAngleStart;

		m_fRelateWidth = prm.m_fRelateWidth;
		m_fRelateHeight = prm.m_fRelateHeight;
		m_fRelateArea = prm.m_fRelateArea;
	}

	// 存储为xoc
	public void saveXoc( Context context, String strFileName ) {
		try {
			// Starts from the asset template xoctempl.xml and appends one child per field, with
			// its text in attribute "v". Any failure, such as a missing asset or a path that
			// cannot be written, is printed and swallowed, so the caller gets no signal that
			// nothing was saved.
			InputStream oriStream = context.getResources( ).getAssets( ).open( "xoctempl.xml" );
			IDataContext dc = DataContextBuilder.newXmlDomDC( oriStream );
			IDataContext child = dc.addChild( "nVersion", false );
			child.setValue( "v", String.format( "%d", m_nVersion ) );
			child = dc.addChild( "nType", false );
			child.setValue( "v", String.format( "%d", m_nType ) );
			child = dc.addChild( "fArea", false );
			child.setValue( "v", String.format( "%.3f", m_fArea ) );
			child = dc.addChild( "fWidth", false );
			// Width, height, idle length and relative width and height are rounded to whole units.
			// Areas keep three decimals, the start point one and the angle four; for example, a
			// width of 3600.4 is stored as "3600".
			child.setValue( "v", String.format( "%.0f", m_fWidth ) );
			child = dc.addChild( "fHeight", false );
			child.setValue( "v", String.format( "%.0f", m_fHeight ) );
			child = dc.addChild( "nNumGrid", false );
			child.setValue( "v", String.format( "%d", m_nNumGrid ) );
			child = dc.addChild( "nNumColu", false );
			child.setValue( "v", String.format( "%d", m_nNumColu ) );
			child = dc.addChild( "nNumDoor", false );
			child.setValue( "v", String.format( "%d", m_nNumDoor ) );
			child = dc.addChild( "nNumWin", false );
			child.setValue( "v", String.format( "%d", m_nNumWin ) );
			child = dc.addChild( "nNumProWin", false );
			child.setValue( "v", String.format( "%d", m_nNumProWin ) );
			child = dc.addChild( "nNumCorWin", false );
			child.setValue( "v", String.format( "%d", m_nNumCorWin ) );
			child = dc.addChild( "nNumWall", false );
			child.setValue( "v", String.format( "%d", m_nNumWall ) );
			child = dc.addChild( "nNumDWinStep", false );
			child.setValue( "v", String.format( "%d", m_nNumDWinStep ) );
			child = dc.addChild( "nDWinStepScale", false );
			child.setValue( "v", String.format( "%d", m_nDWinStepScale ) );
			child = dc.addChild( "fMaxIdleLen", false );
			child.setValue( "v", String.format( "%.0f", m_fMaxIdleLen ) );
			child = dc.addChild( "ptStart0", false );
			child.setValue( "v", String.format( "%.1f", m_ptStart[ 0 ] ) );
			child = dc.addChild( "ptStart1", false );
			child.setValue( "v", String.format( "%.1f", m_ptStart[ 1 ] ) );
			child = dc.addChild( "fAngleStart", false );
			child.setValue( "v", String.format( "%.4f", m_fAngleStart ) );
			child = dc.addChild( "fRelateWidth", false );
			child.setValue( "v", String.format( "%.0f", m_fRelateWidth ) );
			child = dc.addChild( "fRelateHeight", false );
			child.setValue( "v", String.format( "%.0f", m_fRelateHeight ) );
			child = dc.addChild( "fRelateArea", false );
			child.setValue( "v", String.format( "%.3f", m_fRelateArea ) );

			// The segment string is stored as is, in the format MakeIdleString produces.
			child = dc.addChild( "sSegString", false );
			child.setValue( "v", m_sSegString );
			FileOutputStream os = new FileOutputStream( strFileName );
			DataContextBuilder.saveXmlDomDC( dc, os );
			os.close( );
		} catch ( Exception e ) {
			e.printStackTrace( );
		}
	}
}
