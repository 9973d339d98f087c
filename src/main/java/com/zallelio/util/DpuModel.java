/*
 * Maps each device model name to an integer id through instance fields. The fields are
 * package-private and not final, so code must be in the same package and create a DpuModel
 * instance to read them.
 */
package com.zallelio.util;

public class DpuModel
{
  int ID_DPU3001 = 1;
  int ID_DPU3002 = 2;
  int ID_DPU3004 = 3;
  int ID_DPU3004B = 4;
  int ID_DPU3008 = 5;
  int ID_LPU8100 = 6;
  int ID_TA7001 = 7;
  int ID_TA7002 = 8;
  int ID_DPU301 = 9;
  int ID_TA301 = 10;
  int ID_DIO3168 = 11;
  int ID_TC419 = 12;
  /**
   * Numbering jumps from 12 to 18 here, so no field in this class takes 13 through 17.
   */
  int ID_CS9902D = 18;
  int ID_CS9902P = 19;
  int ID_CS9902H = 20;
  int ID_CS9902V = 21;
  int ID_FPC2001 = 22;
  int ID_FPC2000 = 23;
  int ID_TA7003 = 24;
  int ID_AC112 = 25;
  int ID_AC122 = 26;
  int ID_AC144 = 27;

  int ID_DPU3012 = 28;
  int ID_DPU3022 = 29;
  int ID_DPU3044 = 30;
  int ID_DPU3048 = 31;
  int ID_DPU3088 = 32;
  int ID_TA7004 = 33;

  int ID_LPU8110 = 34;
  int ID_DPU1012 = 35;
  int ID_DPU1024 = 36;
  int ID_DPU1044 = 37;
  int ID_DPU3024 = 38;
  int ID_TATP7003 = 39;
  int ID_FPC1001 = 40;
  int ID_FPC1000 = 41;
  int ID_FPC2002 = 42;
  int ID_DPU1088 = 43;

  int ID_DPU3012POE = 44;
  int ID_DPU3022POE = 45;
  int ID_DPU3024POE = 46;
  int ID_DPU3044POE = 47;
  int ID_DPU3048POE = 48;
  int ID_DPU3088POE = 49;

  int ID_DIO3168POE = 50;
  /**
   * Ids jump again from 50 to 70 here, then continue with 71 to 73.
   */
  int ID_BPU8018POE = 70;

  int ID_TA7002POE = 71;
  int ID_DPU1022 = 72;
  int ID_DPU3000W8 = 73;
}
