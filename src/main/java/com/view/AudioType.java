/*
 * Holds integer codes for audio formats, one constant per named format; only the G711 code is
 * public, the rest stay package-private.
 */
package com.view;

public class AudioType
{
   static final int WAVE_FORMAT_ADPCM = 0x8;
   
   public static final int WAVE_FORMAT_G711  = 0x7A19;
   
   static final int WAVE_FORMAT_G726  = 0x7A20;
   static final int WAVE_FORMAT_AMR_CBR  = 0x7A21;
   static final int WAVE_FORMAT_AMR_VBR  = 0x7A22;
   static final int WAVE_FORMAT_SPEEX_NB_MODE  = 0x7A23;
   static final int WAVE_FORMAT_SPEEX_WB_MODE  = 0x7A24;
   static final int WAVE_FORMAT_VOICEAGE_AMR_WB  = 0xA104;
}
