/*
 * Parses short command-line options in the style of POSIX getopt. Each getopt call returns one
 * option character, or '?' for an unknown letter, or ':' for a missing argument when optstring
 * starts with ':', or -1 when options end. optind indexes the current argv element and optnth the
 * letter within a cluster such as -abc. After -1, getArgs, getArg and popArg read the operands
 * from optind on.
 */
package com.sylevia.squore.core.util;

import java.util.Arrays;

public class Getopt {
  
  private final String   prog;
  private final String[] argv;
  private final String   optstring;
  
  /**
   * False by default, so nothing is printed until setOpterr(true).
   */
  private boolean opterr;
  private char    optopt;
  private String  optarg;
  private int     optind;
  private int     optnth;
  
  public Getopt(String prog, String[] argv, String optstring) {
    this.prog      = prog;
    this.argv      = argv.clone();
    this.optstring = optstring;
    this.optnth    = 1;
  }
  
  public int getopt() {
    int c;
    
    // The first argument without a leading '-', or "-" alone, ends option parsing without being
    // consumed.
    if(argv.length > optind && argv[optind].length() > 1 && argv[optind].charAt(0) == '-') {
      if("--".equals(argv[optind]) ) {
        optind++;
 
        c = -1;
      }
      else {
        optopt = argv[optind].charAt(optnth);
 
        int p = optstring.indexOf(optopt);
        
        if(p == -1) {
          c = '?';
          
          if(optnth + 1 < argv[optind].length()) {
            optnth++;
          }
          else {
            optind++;
            optnth = 1;
          }
        }
        else if(p + 1 < optstring.length() && optstring.charAt(p + 1) == ':') {
          if(optnth + 1 < argv[optind].length()) {
            optarg = argv[optind].substring(optnth + 1);
            
            optind++;
            c = optopt;
          }
          else if(optind + 1 < argv.length) {
            optarg = argv[optind + 1];
            
            optind += 2;
            c = optopt;
          }
          else {
            optind++;
            
            if(optstring.charAt(0) == ':') {
              c = ':';
              if(opterr) System.err.println(prog + ": missing argument for -" + optopt);
            }
            else {
              c = '?';
              if(opterr) System.err.println(prog + ": unknown option -" + optopt);
            }
          }
          
          // An argument always ends the element, so the next call starts at its first letter.
          optnth = 1;
        }
        else {
          c = optopt;
          
          if(optnth + 1 < argv[optind].length()) { 
            optnth++;
          }
          else {
            optind++;
            optnth = 1;
          }
        }
      }
    }
    else {
      c = -1;
    }
    
    return c;
  }

  public void setOpterr(boolean opterr) {
    this.opterr = opterr;
  }

  public char getOptopt() {
    return optopt;
  }

  public int getOptind() {
    return optind;
  }

  public String getOptarg() {
    // Returns "null" until an option has taken an argument, and otherwise the last argument seen.
    return String.valueOf(optarg);
  }
  
  public String[] getArgs() {
    return Arrays.copyOfRange(argv, optind, argv.length);
  }
  
  public String getArg(int index) {
    return argv[optind + index];
  }

  public String popArg() {
    return argv[optind++];
  }
}
