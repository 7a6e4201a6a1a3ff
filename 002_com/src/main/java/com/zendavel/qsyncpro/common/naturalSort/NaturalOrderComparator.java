/*
 * Comparator for arbitrary objects that reduces each one to a string and orders the strings
 * naturally, using either the case-insensitive or the case-sensitive singleton. When a class is
 * given and the first object is an instance of it, the string comes from a named no-argument
 * getter found by reflection; otherwise it comes from toString. A direction of 0 keeps ascending
 * order, and any other value swaps the operands.
 */
package com.zendavel.qsyncpro.common.naturalSort;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<Object> {
  private Class mComparatorClass = null;
  private String mComparatorMethodName = "";
  private int mCompareDirection = 0;
  private boolean caseInsensitive = true;
  public NaturalOrderComparator(){
  }

  public NaturalOrderComparator(int CompareDirection){
    mCompareDirection = CompareDirection;
  }

  public NaturalOrderComparator(Class comparatorClass, String comparatorMethod, int CompareDirection){
    mComparatorClass = comparatorClass;
    mComparatorMethodName = comparatorMethod;
    mCompareDirection = CompareDirection;
  }

  public int compare(Object obj1, Object obj2){
    int result = 0;
    String str1 = "";
    String str2 = "";
    // The getter is looked up on obj1's class and its result is cast to String. If the lookup or a
    // call fails, the trace is printed and any string not yet assigned stays empty; a missing
    // method leaves both empty, so the pair compares equal.
    if((mComparatorClass != null) && mComparatorClass.isInstance(obj1)){
      Class nc = obj1.getClass();
      try {
        Method m = nc.getMethod(mComparatorMethodName);
        if(m != null){
          str1 = (String)m.invoke(obj1);
          str2 = (String)m.invoke(obj2);
        }
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }else{
      // A null element throws NullPointerException here.
      str1 = obj1.toString();
      str2 = obj2.toString();
    }

    if(caseInsensitive) {
      if (mCompareDirection == 0) {
        result = CaseInsensitiveSimpleNaturalComparator.getInstance().compare(str1, str2);
      } else {
        result = CaseInsensitiveSimpleNaturalComparator.getInstance().compare(str2, str1);
      }
    }else{
      if(mCompareDirection == 0) {
        result = SimpleNaturalComparator.getInstance().compare(str1, str2);
      }else{
        result = SimpleNaturalComparator.getInstance().compare(str2, str1);
      }
    }
    return result;
  }
}
