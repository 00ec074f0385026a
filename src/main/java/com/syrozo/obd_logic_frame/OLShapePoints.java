/*
 * Keeps an array of shape points together with the rectangle that bounds them, and recomputes that
 * rectangle whenever the points are replaced or appended. setPoints clears first and then adopts
 * the given array. addPoints builds a merged array. Clear drops the array and resets the boundary.
 * The top edge takes the largest y and the bottom edge the smallest.
 */
package com.syrozo.obd_logic_frame;

public class OLShapePoints
{
    /**
     * setPoints stores the caller's array itself, so later edits to that array change this shape
     * without updating boundary.
     */
    public  OLShapePoint points[];
    public  OLRect boundary; 
    
    public OLShapePoints()
    {
        points = null;
        boundary = new OLRect();
    }
    
    public void setPoints(
       OLShapePoint pts[])
    {
       // Clearing first means that a null or empty array leaves boundary in its cleared state, not
       // bounding the old points.
       Clear();
     
       points = pts;
       int i; 
       if ( points != null )
       {
            for ( i = 0; i < points.length; i++ )
            {
                // The first point seeds all four edges, and later points only widen them. Example:
                // (3,5) then (1,9) gives left 1, right 3, top 9, bottom 5.
                if ( i == 0 )
                {
                    boundary.left = points[i].x;
                    boundary.right = points[i].x;
                    boundary.top = points[i].y;
                    boundary.bottom = points[i].y;
                }
                else
                {
                    boundary.left = (boundary.left < points[i].x) ? boundary.left : points[i].x;
                    boundary.right = (boundary.right > points[i].x) ? boundary.right : points[i].x;
                    boundary.top = (boundary.top > points[i].y) ? boundary.top : points[i].y;
                    boundary.bottom = (boundary.bottom < points[i].y) ? boundary.bottom : points[i].y;
                }            
            };
       }
    }

    public void addPoints(
       OLShapePoint pts[])
    {
       if ( pts != null )
       {
           // The result is a new array holding the existing points followed by pts. The point
           // objects are shared by reference, not copied, and a null pts leaves everything
           // unchanged.
           OLShapePoint result[] = null;
           int i;
           if ( points != null )
           {
               int totalSize = points.length + pts.length;
               result = new OLShapePoint[totalSize];
               for ( i = 0; i < points.length; i++ )
               {
                    result[i] = points[i];     
               }
               for ( i = points.length; i < totalSize; i++ )
               {
            	    result[i] = pts[i-points.length];     
               }       
           }
           else
           {
               result = new OLShapePoint[pts.length];
               for ( i = 0; i < result.length; i++ )
               {
                   result[i] = pts[i];     
               }
           }
           
           // Rescans the whole merged array instead of extending the old edges. If both arrays are
           // empty the loop does not run, and boundary keeps its previous values.
           for ( i = 0; i < result.length; i++ )
           {
                if ( i == 0 )
                {
                    boundary.left = result[i].x;
                    boundary.right = result[i].x;
                    boundary.top = result[i].y;
                    boundary.bottom = result[i].y;
                }
                else
                {
                    boundary.left = (boundary.left < result[i].x) ? boundary.left : result[i].x;
                    boundary.right = (boundary.right > result[i].x) ? boundary.right : result[i].x;
                    boundary.top = (boundary.top > result[i].y) ? boundary.top : result[i].y;
                    boundary.bottom = (boundary.bottom < result[i].y) ? boundary.bottom : result[i].y;
                }            
           };
           
           points = result;
           
       }
    }    
    public void Clear()
    {
        points = null;
        if ( boundary != null )
        {
            boundary.Clear();    
        }
    }
};
