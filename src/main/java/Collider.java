import java.io.IOException;
import java.io.InputStream;

// == Collider: Collision planes of the current level and sphere sweep tests. ===============================================================================================================
public final class Collider
{	
	private final GameScreen	gameCanvas;
	private final Collider		parent;
	public  		Vector3[]		collisionPlanes; 	
	public			Vector3[]		planeCenters;				// Will be allocated size of (planes) - Plane center positions
	public			float[]			planeDistances;				// Will be allocated size of (planes) - Plane formula (constant component)
	public			Vector3[]		planeNormals;				// Will be allocated size of (planes) - Normalized plane vector (Normal)
	public			float[]			planeRadiiSq;				// Will be allocated size of (planes) - Squared proximity radius around the plane center
	public 			int				groupCount;					// Number of plane groups
	public			int				planeCount		= 52;		// ..loads all the collision planes or ..
	public			int				sweepCount		= 28;		// .. only near planes in sweepSphereLimited()
	/**
	 * Group g covers points groupStarts[g] up to, but not including, groupStarts[g+1]. The array
	 * needs groupCount+1 entries, and its last entry must equal planeCount.
	 */
	public			int[] 			groupStarts  	= new int[12];
	/**
	 * Seven groups over 52 points: one of 28, then six of 4.
	 */
	public			int[] 			levelOneStarts  = {0,  28,  32,  36,  40,  44,  48,  52};
	public			int[] 			levelTwoStarts  = {0,  16};
	public			int[] 			levelThreeStarts= {0,  40};
	public  		Vector3	 		hitPoint  		= new Vector3();	// Collision test results
	public  		Vector3			penetration 	= new Vector3();	// Collision test results
	public  		Vector3	 		hitNormal	    = new Vector3();	// Collision test results
	public  		float	 		hitDistance;						// Collision test results

	
	public Collider( GameScreen gameCanvas )
	{
		this.gameCanvas		= gameCanvas;
		this.parent			= null;

		setupLevel();
	}

	
	// -- setupLevel: Setup group of collision planes -----------------------------------------------
	private void setupLevel()
	{
		groupCount = 0;
		planeCount = 0;
	
		// .. collision data defines the boundaries of the level Plane = (x , y , z) ----------------
		Vector3 lineVector01	= new Vector3();
		Vector3 lineVector02	= new Vector3();
		
		if( gameCanvas.level == 0 )
		{

			groupCount 		= 7;		// Number of plane groups
			planeCount 	 	= 52;		// ..loads all the collision planes or ..
			sweepCount 		= 52;		// .. only near planes in sweepSphereLimited()
			groupStarts		=  levelOneStarts;
			
			// Construct collision plane vector points from stored collision data
			collisionPlanes		= loadPlanes( "/res/collision_plane_data_level1.pak", 1, planeCount );			
		}
		else if( gameCanvas.level == 1 )
		{
			groupCount 		= 1;		// Number of plane groups
			planeCount 	 	= 16;		// ..loads all the collision planes or ..
			sweepCount 		= 16;		// .. only near planes in sweepSphereLimited()
			groupStarts		=  levelTwoStarts;

			// Construct collision plane vector points from stored collision data
			collisionPlanes		= loadPlanes( "/res/collision_plane_data_level2.pak", 1, planeCount );			
		}
		else if( gameCanvas.level == 2 )
		{
			groupCount 		= 1;		// Number of plane groups
			planeCount 	 	= 40;		// ..loads all the collision planes or ..
			sweepCount 		= 40;		// .. only near planes in sweepSphereLimited()
			groupStarts		=  levelThreeStarts;

			// Construct collision plane vector points from stored collision data
			collisionPlanes		= loadPlanes( "/res/collision_plane_data_level3.pak", 1, planeCount );			
		}
		 
		// Create plane vector data for checks and calculations
		planeDistances 	= new float[planeCount];					// .. plane proximity check
		planeNormals 	= new Vector3[planeCount];
		planeCenters 	= new Vector3[planeCount];
		planeRadiiSq 	= new float[planeCount];					// .. plane proximity check (variable)

		// Calculate plane data wrt collision plane points		
		for( int group=0 ; group < groupCount ; group++ )
		{
			for( int plane=groupStarts[group] ; plane < groupStarts[group+1] ; plane++ )
			{
			
				planeCenters[plane] = new Vector3();
			
				// Each point starts an edge to the next point of its group. The last point's edge
				// wraps back to the group's first point, so every group forms a closed outline.
				if( plane != groupStarts[group+1]-1 )
				{
					// Edge to the next point
					lineVector01.x	= collisionPlanes[plane+1].x - collisionPlanes[plane].x;
					lineVector01.y	= collisionPlanes[plane+1].y - collisionPlanes[plane].y;
					lineVector01.z	= collisionPlanes[plane+1].z - collisionPlanes[plane].z;	
				}
				else
				{
					// Last edge closes the group back to its first point
					lineVector01.x	= collisionPlanes[groupStarts[group]].x - collisionPlanes[plane].x;
					lineVector01.y	= collisionPlanes[groupStarts[group]].y - collisionPlanes[plane].y;
					lineVector01.z	= collisionPlanes[groupStarts[group]].z - collisionPlanes[plane].z;
				}
			
				lineVector02.x	= 0.0f;
				lineVector02.y	= 1.0f;
				lineVector02.z	= 0.0f;
				
				// Crossing the edge with the up axis gives (-z, 0, x), a horizontal normal. For
				// example, edge (10, 5, 0) gives (0, 0, 10), normalized to (0, 0, 1). The side it
				// faces follows the winding order of the points. Two consecutive points with equal
				// x and z give a zero vector here.
				planeNormals[plane] = cross( lineVector01, lineVector02 );
				planeNormals[plane] = normalize( planeNormals[plane] );
			
				// This is the plane constant: every point q with dot(normal, q) equal to it lies
				// on the wall.
				planeDistances[plane] = dot( planeNormals[plane], collisionPlanes[plane] );			
			
				// Half edge, flattened to the horizontal plane
				lineVector01.x /=2;
				lineVector01.y  = 0.0f;
				lineVector01.z /=2;
					
				planeCenters[plane].x = lineVector01.x;
				planeCenters[plane].y = 0.0f;
				planeCenters[plane].z = lineVector01.z;
			
				planeCenters[plane].x += collisionPlanes[plane].x;
				planeCenters[plane].y += collisionPlanes[plane].y;
				planeCenters[plane].z += collisionPlanes[plane].z;
			
				// The value is the squared half edge length scaled by 1.4, with a floor of 150000.
				// A 1000-long edge gives 500*500*1.4 = 350000. A 400-long edge gives 56000, which
				// is raised to 150000.
				planeRadiiSq[plane] = dot(  lineVector01, lineVector01 );
				planeRadiiSq[plane] *= 1.4f;
			
				if ( planeRadiiSq[plane] < 150*1000 )
				{
					planeRadiiSq[plane] = 150*1000;
				}			

			}
		}
	}


	// -- cross: Cross product of 3D (x, y, z) ------------------------------------------------------------------------------
	private static Vector3 cross( final Vector3 a , final Vector3 b )
	{
		final Vector3 c = new Vector3();
		c.x = a.y * b.z - a.z * b.y;
		c.y = a.z * b.x - a.x * b.z;
		c.z = a.x * b.y - a.y * b.x;
		return c;
	}


	// -- normalize: Normalize 3D (x, y, z) vector ---------------------------------------------------------------------------
	private static Vector3 normalize( final Vector3 v )
	{
		float d = v.x * v.x + v.y * v.y + v.z * v.z;
		d = 1.0f / ( float )Math.sqrt( d );
		v.x *= d;
		v.y *= d;
		v.z *= d;
		return v;
	}


	// -- dot: Dot product of 3D (x, y, z) ----------------------------------------------------------------------------------
	private static float dot( final Vector3 a , final Vector3 b )
	{
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}


	// -- sweepSphere: Sweep a sphere against all collision planes -----------------------------------------------------------------------
	public final boolean sweepSphere( final Vector3 from , final Vector3 move , final float radius , final Collider hull )
	{
        // planeIndex stays -1 unless a hit is found. It is only read once collisionTime is 1.22 or
        // less, and that requires a hit.
        int    planeIndex   = -1;
		float  collisionTime= 1.0e8f;
        Vector3 planeCenter = new Vector3();
		Vector3 planePoint  = new Vector3();	// contact position pushed back along the plane normal
		Vector3 newPosition = new Vector3();	// contact position of the sphere center
		Vector3 to			= new Vector3();

		float radiusSq = radius * radius;
        
		to.x = from.x + move.x;
		to.y = from.y + move.y;
		to.z = from.z + move.z;
            
		// Centers, constants and radii come from this scene, but normals come from hull at the
		// same index. Hull therefore needs at least planeCount normals.
		for ( int j = 0 ; j < planeCount ; j++ )
		{
			// Squared distances from the plane center to the start and end positions
			planeCenter.x = planeCenters[j].x - from.x;
			planeCenter.y = planeCenters[j].y - from.y;
			planeCenter.z = planeCenters[j].z - from.z;
			
			float distSq = dot( planeCenter, planeCenter ); 
			
			planeCenter.x = planeCenters[j].x - to.x;
			planeCenter.y = planeCenters[j].y - to.y;
			planeCenter.z = planeCenters[j].z - to.z;
				
			float distSqTo = dot( planeCenter, planeCenter ); 
		
			// Broad phase: a plane is skipped only when both the start and the end lie outside its
			// radius. The bound adds the squared radii rather than squaring their sum.
			if (!( distSq > planeRadiiSq[j] + radiusSq ) || !( distSqTo > planeRadiiSq[j] + radiusSq ))
			{		
				final float normalDotMove  = dot( hull.planeNormals[j], move );
				// Only walls the move heads into are tested; moving parallel or away never hits.
				if( normalDotMove < 0 )
				{					
					final float normalDotFrom  = dot( hull.planeNormals[j], from );
					// This is the fraction of move at which the center sits exactly radius in
					// front of the plane. With constant 0, radius 10, a start 30 in front and a
					// move of -40 along the normal, (0+10-30)/-40 = 0.5. A start already closer
					// than radius gives a negative value, which is ignored.
					final float collisionTest = ( planeDistances[j] + radius - normalDotFrom ) / normalDotMove;
						
					if( collisionTest >= 0 )
					{
						if( collisionTest < collisionTime )
						{
							collisionTime = collisionTest;
							planeIndex 	  = j;
						}
					}
				}
			}
		}


		// Hits up to 1.22 moves ahead still count, so a contact slightly past the end of the move
		// is reported.
		if( collisionTime > 1.22f)
		{
			return false;
		}

		else
		{
			// -- contact position and the point pushed back by the radius ..
			newPosition.x = from.x + ( move.x * collisionTime + 0.5f );
			newPosition.y = from.y + ( move.y * collisionTime + 0.5f );
			newPosition.z = from.z + ( move.z * collisionTime + 0.5f );

			planePoint.x = newPosition.x - ( hull.planeNormals[planeIndex].x * radius + 0.5f );
			planePoint.y = newPosition.y - ( hull.planeNormals[planeIndex].y * radius + 0.5f );
			planePoint.z = newPosition.z - ( hull.planeNormals[planeIndex].z * radius + 0.5f );
				
			// Results are written only on a hit. After a false return, penetration, hitPoint and
			// hitNormal keep the previous hit's values.
			penetration.x = planePoint.x;
			penetration.y = planePoint.y;
			penetration.z = planePoint.z;

			hitPoint.x = newPosition.x;
			hitPoint.y = newPosition.y;
			hitPoint.z = newPosition.z;

			hitNormal.x = hull.planeNormals[planeIndex].x;
			hitNormal.y = hull.planeNormals[planeIndex].y;
			hitNormal.z = hull.planeNormals[planeIndex].z;
			hitDistance = collisionTime;

			return true;
		}

	}


	// -- sweepSphereLimited: Sweep a sphere against the first sweepCount collision planes -----------------------------------------------------------------------
	public final boolean sweepSphereLimited( final Vector3 from , final Vector3 move , final float radius , final Collider hull )
	{
        int    planeIndex   = -1;
		float  collisionTime= 1.0e8f;
        Vector3 planeCenter = new Vector3();
		Vector3 planePoint  = new Vector3();	// contact position pushed back along the plane normal
		Vector3 newPosition = new Vector3();	// contact position of the sphere center
		Vector3 to			= new Vector3();

		float radiusSq = radius * radius;
        
		to.x = from.x + move.x;
		to.y = from.y + move.y;
		to.z = from.z + move.z;
            
		// setupLevel sets sweepCount equal to planeCount on every level, so both sweeps test the
		// same planes.
		for ( int j = 0 ; j < sweepCount ; j++ )
		{
			// Squared distances from the plane center to the start and end positions
			planeCenter.x = planeCenters[j].x - from.x;
			planeCenter.y = planeCenters[j].y - from.y;
			planeCenter.z = planeCenters[j].z - from.z;
			
			float distSq = dot( planeCenter, planeCenter ); 
			
			planeCenter.x = planeCenters[j].x - to.x;
			planeCenter.y = planeCenters[j].y - to.y;
			planeCenter.z = planeCenters[j].z - to.z;
				
			float distSqTo = dot( planeCenter, planeCenter ); 
		
			if (!( distSq > planeRadiiSq[j] + radiusSq ) || !( distSqTo > planeRadiiSq[j] + radiusSq ))
			{		
				final float normalDotMove  = dot( hull.planeNormals[j], move );
				if( normalDotMove < 0 )
				{					
					final float normalDotFrom  = dot( hull.planeNormals[j], from );
					final float collisionTest = ( planeDistances[j] + radius - normalDotFrom ) / normalDotMove;
						
					if( collisionTest >= 0 )
					{
						if( collisionTest < collisionTime )
						{
							collisionTime = collisionTest;
							planeIndex 	  = j;
						}
					}
				}
			}
		}


		if( collisionTime > 1.22f)
		{
			return false;
		}

		else
		{
			// -- contact position and the point pushed back by the radius ..
			newPosition.x = from.x + ( move.x * collisionTime + 0.5f );
			newPosition.y = from.y + ( move.y * collisionTime + 0.5f );
			newPosition.z = from.z + ( move.z * collisionTime + 0.5f );

			planePoint.x = newPosition.x - ( hull.planeNormals[planeIndex].x * radius + 0.5f );
			planePoint.y = newPosition.y - ( hull.planeNormals[planeIndex].y * radius + 0.5f );
			planePoint.z = newPosition.z - ( hull.planeNormals[planeIndex].z * radius + 0.5f );
				
			penetration.x = planePoint.x;
			penetration.y = planePoint.y;
			penetration.z = planePoint.z;

			hitPoint.x = newPosition.x;
			hitPoint.y = newPosition.y;
			hitPoint.z = newPosition.z;

			hitNormal.x = hull.planeNormals[planeIndex].x;
			hitNormal.y = hull.planeNormals[planeIndex].y;
			hitNormal.z = hull.planeNormals[planeIndex].z;
			hitDistance = collisionTime;

return true;
		}

	}



	// -- loadPlanes: Construct collision plane vector points from stored collision data ----------------------------------------------------------------------------------
    private Vector3[] loadPlanes( String filename, int datapack, int planeNumber )
    {
      // Reads comma-separated text as x, y, z triples into planeNumber points, plus one extra
      // closing slot. The first datapack-1 fields are skipped, so datapack 1 skips none.
      Vector3[] p = null;
      
		try
		{
            p = new Vector3[ planeNumber +1 ];
            // Every slot is filled up front, so a read error leaves zero points rather than nulls.
            for( int i=0 ; i <= planeNumber ; i++ ){ p[i] = new Vector3(); }
            
    		// Open collision data file			
            InputStream is = getClass().getResourceAsStream( filename );

    		int co = 1; // comma count
            int index = 0;
            int coMp =  1;	// component of the current point (1 = x, 2 = y, 3 = z)
    		float twiddle =0;
    		String str     = "";	
            int dex  =  0; 
    		int v2;

    		// Reading stops after planeNumber triples and leaves the rest of the file unread. Each
    		// value, the last included, must end with a comma. An empty field makes parseFloat
    		// throw.
    		while( index < planeNumber )
    		{
    			v2 = is.read();

    			// Look for value delimiters ..
    			if( (char) v2 == ',' && co <= datapack-1 )
    			{
    				co++;
    				continue;
    			}
    			
    			if( (char) v2 != ',' && co > datapack-1 )
    			{
    				// Spaces, CR and LF are ignored anywhere, even inside a number.
    				if( (char) v2 == ' ' || v2 == 13 || v2 == 10)
    				{
    					continue;
    				}
    				if( (char) v2 == '-')
    				{
    					str+='-';
    					continue;
    				}
    				if( (char) v2 == '.')
    				{
    					str+='.';
    					continue;
    				}
    				  					
    				// Any other character is appended as its offset from '0'.
    				dex = v2 - 48;
    				str += dex;
    				
    			}
    			else
    			{
    				// .. end of value data string - adjust (str) value
    				if( co > datapack-1)
    				{
                        float value = Float.parseFloat(str);
    					str	= "";
						
    					switch( coMp )
    					{
    						case 1:
    							p[index].x = value;
    							coMp++;								
    						break;
    						case 2:
    							p[index].y = value;
    							coMp++;
    						break;
    						case 3:
    							p[index].z = value;
    							coMp = 1;
								index++;
    						break;
    					}
    				}
    			}
    		}
    		
    		// e.o.f
    		is.close();	

			// Close the outline: last point takes the first point's x and z
			p[index].x=p[0].x;
			p[index].z=p[0].z;
            
		}
		catch( IOException e )
		{
			// Couldn't load file
			System.out.println( "     *******" + e );
		}
		
		return p;
    }



	// -- isNear:  checks ball position against a static obstacle ------------------------------------------------
	public static boolean isNear(final Vector3 pos01, final Vector3 pos02)
	{
		final float dist = Vector3.distance( pos01, pos02 );

			// Near means strictly under 150 units apart.
			if ( dist < 150.0f )
			{
				return true;
			}
			
			else
			{
				return false;
			}
	}
    
}
