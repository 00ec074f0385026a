/*
 * Drives Bluetooth pairing on a BluetoothDevice. Bond, PIN, confirmation and cancel operations are
 * invoked by reflection on the given class, and PIN and confirmation first try the public API.
 * createBond and removeBond let reflection exceptions reach the caller, while the other helpers
 * catch every exception, print the stack trace and return false. pair combines them: it sets the
 * PIN before requesting a bond, and for a device that is already bonded it requests a bond both
 * before and after setting the PIN.
 */
package com.syrozo.obd_logic_frame;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StaticBTUtil
{
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice)//配对 
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		// getMethod finds only public methods, including inherited ones. A missing method throws
		// NoSuchMethodException to the caller.
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		Log.e("BTCreateBond", returnValue + "");
		return returnValue.booleanValue();
	}

	public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice)//取消配对
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		Method removeBondMethod = btClass.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) //输入pin码
	{
		Boolean returnValue = false;
		try
		{
			try
			{
				// Any exception from the direct call falls back to reflection. Exceptions thrown
				// there, including a null str, are caught by the outer handlers.
				returnValue = btDevice.setPin(str.getBytes());
			}
			catch (Exception e)
			{
				// fall back to the reflective call
				e.printStackTrace();
				// getDeclaredMethod searches only methods declared on btClass itself, not those
				// inherited from a superclass.
				Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
				returnValue = (Boolean) setPinMethod.invoke(btDevice, str.getBytes());
			}

			Log.e("BTSetPin", returnValue + "");
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Stays false when every attempt failed, because returnValue keeps its initial value.
		return returnValue.booleanValue();
	}

	public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice btDevice, boolean isConfirm)
	{
		Boolean returnValue =false;
		try
		{
			try
			{
				returnValue=btDevice.setPairingConfirmation(isConfirm);
			}
			catch (Exception e)
			{
				// Same fallback pattern as setPin: the direct call is tried first, and reflection
				// is used only if it throws.
				Method setPairingConfirmation = 
						btClass.getDeclaredMethod("setPairingConfirmation",new Class[] {boolean.class });  
				
				returnValue = (Boolean) setPairingConfirmation.invoke(btDevice, isConfirm  );
			}
			Log.e("setPairingConfirmation", returnValue + "");
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnValue.booleanValue();
	}
	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice)
	{
		Boolean returnValue =false;
		try
		{
			// cancelPairingUserInput and cancelBondProcess look up public methods and report any
			// failure as false.
			Method cancelPairingUserInputMethod = 
					btClass.getMethod("cancelPairingUserInput");
			returnValue = (Boolean) cancelPairingUserInputMethod.invoke(btDevice);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnValue.booleanValue();
	}
	public static boolean cancelBondProcess(Class<?> btClass, BluetoothDevice btDevice)
	{
		Boolean returnValue =false;
		try
		{
			Method cancelBondProcessMethod = 
					btClass.getMethod("cancelBondProcess");
			returnValue = (Boolean) cancelBondProcessMethod.invoke(btDevice);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnValue.booleanValue();
	}
	/**
	 * Logs the name and index of every public method and the name of every public field of the
	 * class, for inspecting what a device class exposes.
	 */
	public static void printAllInform(Class<?> clsShow)
	{

		try
		{
			// 取得所有方法  
			Method[] hideMethod = clsShow.getMethods();
			int i = 0;
			for (; i < hideMethod.length; i++)
			{
				Log.e("method name", hideMethod[i].getName() + ";and the i is:" + i);
			}

			// 取得所有常量 
			Field[] allFields = clsShow.getFields();
			for (i = 0; i < allFields.length; i++)
			{
				Log.e("Field name", allFields[i].getName());
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
	}
	public static boolean pair(BluetoothDevice btDevice,String strPsw) 
	{
		boolean resResult=true;
		if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) 
		{
			//未配对，尝试配对  
			Log.d("BTPari","NOT BOND_BONDED");  
			try { 
				// The PIN is stored before createBond starts pairing. setPin swallows its own
				// errors, so only createBond can reach the catch below.
				StaticBTUtil.setPin(btDevice.getClass(), btDevice,strPsw); 
				StaticBTUtil.createBond(btDevice.getClass() ,btDevice);
			} 
			catch (Exception e) { 
				Log.d("BTPari","setPiN failed!");  
				e.printStackTrace();  
				// Only this unbonded path reports failure. A createBond exception makes pair
				// return false.
				resResult = false;  
			}   
		}  
		else 
		{  
			Log.d("BTPari","HAS BOND_BONDED");    
			try 
			{
				// For a device that is already bonded, pair always returns true, because
				// exceptions here are logged but resResult is never cleared.
				StaticBTUtil.createBond(btDevice.getClass(), btDevice); 
				StaticBTUtil.setPin(btDevice.getClass(), btDevice,strPsw);
				StaticBTUtil.createBond(btDevice.getClass(), btDevice);
			} catch (Exception e) {  
				Log.d("BTPari","setPiN failed!");  
				e.printStackTrace();  
			} 
			
		}  
		return resResult;
		
	}  
}
